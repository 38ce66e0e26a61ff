package t1;

/** Encoder of one log request type; a is its instance. */
public final class c_2 {
    public static final c_2 a = new c_2();
}
