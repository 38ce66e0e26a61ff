package selection;

/** An audio track choice ranked by its score. */
public class Layout implements Comparable<Layout> {
    public final int score;

    public Layout(int score) {
        this.score = score;
    }

    public int compareWith(Layout other) {
        return Integer.compare(score, other.score);
    }

    @Override
    public int compareTo(Layout other) {
        return compareWith(other);
    }
}
