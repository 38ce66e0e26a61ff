/*
 * Orders by score, ascending. Integer.compare avoids the overflow a subtraction could hit, and
 * compareTo just delegates to compareWith.
 */
package selection;

/** An audio track choice ranked by its score. */
public class AudioTrackInfo implements Comparable<AudioTrackInfo> {
    public final int score;

    public AudioTrackInfo(int score) {
        this.score = score;
    }

    public int compareWith(AudioTrackInfo other) {
        return Integer.compare(score, other.score);
    }

    @Override
    public int compareTo(AudioTrackInfo other) {
        return compareWith(other);
    }
}
