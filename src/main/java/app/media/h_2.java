package app.media;

public final class h_2 {
    private h_2() {
    }

    /** Parses a media type; a text that does not start with "type/subtype" is refused. */
    public static z_2 i(String text) {
        if (!z_2.c.matcher(text).lookingAt()) {
            throw new IllegalArgumentException("No subtype found for: \"" + text + '"');
        }
        return new z_2(text);
    }
}
