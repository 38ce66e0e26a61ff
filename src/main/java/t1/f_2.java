package t1;

/** Encoder of one log request type; a is its instance. */
public final class f_2 {
    public static final f_2 a = new f_2();
}
