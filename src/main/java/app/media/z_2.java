package app.media;

import java.util.regex.Pattern;

/** A media type such as "text/plain". */
public final class z_2 {
    /** Matches the "type/subtype" start of a media type. */
    public static final Pattern c = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");
    public final String mediaType;

    public z_2(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
