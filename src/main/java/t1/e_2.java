package t1;

/** Encoder of one log request type; a is its instance. */
public final class e_2 {
    public static final e_2 a = new e_2();
}
