package app.media;

/** A request body: its length in bytes, its content type, and the writing of it to a sink. */
public abstract class RequestBody {
    public abstract long contentLength();

    public abstract MediaType contentType();

    public abstract void writeTo(BufferedSink sink);
}
