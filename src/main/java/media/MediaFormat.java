package media;

/** A media format; drmInitData is set when the content is protected. */
public class MediaFormat {
    public Object drmInitData;
}
