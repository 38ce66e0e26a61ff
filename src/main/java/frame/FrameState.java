/*
 * Mutable holder of one int, order, which starts at 0.
 */
package frame;

public class FrameState {
    public int order;
}
