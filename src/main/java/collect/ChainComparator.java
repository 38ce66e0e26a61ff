package collect;

import java.util.Comparator;

/** A chain of comparisons: each step counts only while all earlier ones were equal. */
public final class ChainComparator {
    private final int result;

    private ChainComparator(int result) {
        this.result = result;
    }

    public static ChainComparator start(int result) {
        return new ChainComparator(result);
    }

    public ChainComparator compareInts(int left, int right) {
        return result != 0 ? this : new ChainComparator(Integer.compare(left, right));
    }

    public <T> ChainComparator compareWith(T left, T right, Comparator<? super T> comparator) {
        return result != 0 ? this : new ChainComparator(comparator.compare(left, right));
    }

    public int result() {
        return result;
    }
}
