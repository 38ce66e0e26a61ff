package b8;

/** Writer of archive headers; kind selects its variant. */
public class a_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }
}
