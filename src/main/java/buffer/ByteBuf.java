package buffer;

/** A fixed-size byte array. */
public class ByteBuf {
    public final byte[] data;

    public ByteBuf(int size) {
        this.data = new byte[size];
    }
}
