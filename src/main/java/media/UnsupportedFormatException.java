package media;

public class UnsupportedFormatException extends Exception {
}
