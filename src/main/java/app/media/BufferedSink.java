package app.media;

/** A sink that collects what is written into its buffer. */
public class BufferedSink {
    public final Buffer buffer = new Buffer();
}
