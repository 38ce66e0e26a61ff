/*
 * Holds one mutable public field, a long timestamp, and has no behaviour.
 */
package track;

public class ChunkInfo {
    public long timestamp;
}
