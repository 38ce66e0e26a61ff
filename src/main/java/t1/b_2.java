package t1;

/** Encoder of one log request type; a is its instance. */
public final class b_2 {
    public static final b_2 a = new b_2();
}
