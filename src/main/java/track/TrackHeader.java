/*
 * Holds one mutable public field, an int index.
 */
package track;

public class TrackHeader {
    public int index;
}
