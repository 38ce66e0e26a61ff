package app.media;

import java.util.regex.Pattern;

/** A media type such as "text/plain". */
public final class MediaType {
    /** Matches the "type/subtype" start of a media type. */
    public static final Pattern TYPE_SUBTYPE = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");
    public final String mediaType;

    public MediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /** Parses a media type; a text that does not start with "type/subtype" is refused. */
    public static MediaType get(String text) {
        if (!TYPE_SUBTYPE.matcher(text).lookingAt()) {
            throw new IllegalArgumentException("No subtype found for: \"" + text + '"');
        }
        return new MediaType(text);
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
