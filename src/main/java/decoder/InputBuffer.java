package decoder;

/** A sample buffer; flags 4 marks the end of the stream. */
public class InputBuffer {
    public int flags;
}
