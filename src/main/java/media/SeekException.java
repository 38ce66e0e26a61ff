package media;

public class SeekException extends Exception {
}
