package selection;

/** A text track choice ranked by its score. */
public class TextTrackInfo {
    public final int score;

    public TextTrackInfo(int score) {
        this.score = score;
    }

    public int compareWith(TextTrackInfo other) {
        return Integer.compare(score, other.score);
    }
}
