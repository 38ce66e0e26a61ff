package media;

public class ParseException extends Exception {
}
