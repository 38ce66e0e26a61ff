package media;

public class MuxException extends Exception {
}
