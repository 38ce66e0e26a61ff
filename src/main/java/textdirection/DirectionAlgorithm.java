package textdirection;

/** Finds the text direction of the first count characters. */
public interface DirectionAlgorithm {
    int checkDirection(CharSequence sequence, int count);
}
