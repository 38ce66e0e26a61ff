package playback;

public class PlayerToken {
}
