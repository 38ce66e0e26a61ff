package text;

public final class StringUtil {
    private StringUtil() {
    }

    /** A builder holding prefix, value and suffix. */
    public static StringBuilder concat(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
