package t1;

/** Encoder of one log request type; a is its instance. */
public final class g_2 {
    public static final g_2 a = new g_2();
}
