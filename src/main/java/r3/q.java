package r3;

/** A track selection definition: group a, selected tracks b, type c. */
public final class q {
    public final f3.g1 a;
    public final int[] b;
    public final int c;

    public q(f3.g1 a, int[] b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
