package selection;

/** A video track choice with a primary (quality) and a secondary (preference) rank. */
public class Span {
    public final int primary;
    public final int secondary;

    public Span(int primary, int secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public static int compareByPrimary(Span left, Span right) {
        return Integer.compare(left.primary, right.primary);
    }

    public static int compareBySecondary(Span left, Span right) {
        return Integer.compare(left.secondary, right.secondary);
    }
}
