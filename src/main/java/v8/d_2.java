package v8;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer: bytes from head on, t of them. */
public class d_2 {
    public byte[] data = new byte[64];
    public int head;
    public long t;

    /** Appends one byte. */
    public d_2 U(int value) {
        ensure(1);
        data[head + (int) t++] = (byte) value;
        return this;
    }

    /** Appends the text as UTF-8. */
    public d_2 Z(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, head + (int) t, bytes.length);
        t += bytes.length;
        return this;
    }

    /** Drops the first count bytes. */
    public void q(long count) {
        if (count > t) {
            throw new IllegalArgumentException("skip " + count + " of " + t + " bytes");
        }
        head += (int) count;
        t -= count;
    }

    @Override
    public String toString() {
        return new String(data, head, (int) t, StandardCharsets.UTF_8);
    }

    private void ensure(int count) {
        if (head + t + count > data.length) {
            data = Arrays.copyOfRange(data, head, head + (int) Math.max(2 * (t + count), 64));
            head = 0;
        }
    }
}
