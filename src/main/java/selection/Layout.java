package selection;

/** An audio track choice ranked by its score. */
public class Layout extends Interval implements Comparable<Layout> {
    public Layout(int score) {
        super(score);
    }

    @Override
    public int compareTo(Layout other) {
        return compareWith(other);
    }
}
