package media;

public class ReadException extends Exception {
}
