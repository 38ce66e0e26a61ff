package media;

public class InvalidDataException extends Exception {
}
