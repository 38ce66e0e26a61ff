package a5;

/** R8's outlined string join, merged under this name. */
public final class LogBuilder {
    public static String concat(String first, String second) {
        return first + second;
    }
}
