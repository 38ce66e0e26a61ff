package t1;

/** Encoder of one log request type; a is its instance. */
public final class d_2 {
    public static final d_2 a = new d_2();
}
