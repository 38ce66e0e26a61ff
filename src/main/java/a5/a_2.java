package a5;

/** R8 outlined string builders (and a cast check) that were merged under this name. */
public final class a_2 {

    private a_2() {
    }

    public static StringBuilder u(String a, int i, String b) {
        return new StringBuilder(a).append(i).append(b);
    }

    public static String q(String a, int i, String b, int j) {
        return a + i + b + j;
    }

    /** Stands for a cast to a billing class the build removed: only null passes. */
    public static void C(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName());
        }
    }
}
