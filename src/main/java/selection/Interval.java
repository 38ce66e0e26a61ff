package selection;

/** A track choice ranked by its score. */
public class Interval {
    public final int score;

    public Interval(int score) {
        this.score = score;
    }

    public int compareWith(Interval other) {
        return Integer.compare(score, other.score);
    }
}
