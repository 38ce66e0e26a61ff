package app.media;

/** A request body: a() its length in bytes, b() its content type, c(sink) writes it. */
public abstract class d0_2 {
    public abstract long a();

    public abstract z_2 b();

    public abstract void c(v8.m_2 sink);
}
