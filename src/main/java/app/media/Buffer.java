/*
 * Appends bytes at index head+size and drops bytes from the front by moving head forward, so
 * skipped bytes stay in the array until it next grows. When it grows, ensure copies only the live
 * window into a new array, sized at twice the needed length with a 64-byte minimum.
 */
package app.media;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer: bytes from head on, size of them. */
public class Buffer {
    public byte[] data = new byte[64];
    public int head;
    public long size;

    /** Appends one byte. */
    public Buffer writeByte(int value) {
        ensure(1);
        // The index is formed before size is incremented, so the byte lands just past the last
        // live one.
        data[head + (int) size++] = (byte) value;
        return this;
    }

    /** Appends the text as UTF-8. */
    public Buffer writeUtf8(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, head + (int) size, bytes.length);
        size += bytes.length;
        return this;
    }

    /** Drops the first count bytes. */
    public void skip(long count) {
        if (count > size) {
            throw new IllegalArgumentException("skip " + count + " of " + size + " bytes");
        }
        head += (int) count;
        size -= count;
    }

    @Override
    public String toString() {
        return new String(data, head, (int) size, StandardCharsets.UTF_8);
    }

    private void ensure(int count) {
        // Example: with a 64-byte array, head 10, size 50 and count 8, the total 68 exceeds 64, so
        // the array grows to max(116, 64) = 116 bytes, with the live bytes at the front.
        if (head + size + count > data.length) {
            data = Arrays.copyOfRange(data, head, head + (int) Math.max(2 * (size + count), 64));
            head = 0;
        }
    }
}
