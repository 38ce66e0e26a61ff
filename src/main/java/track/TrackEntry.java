/*
 * Holds one mutable public field that refers to a TrackHeader.
 */
package track;

public class TrackEntry {
    public TrackHeader header;
}
