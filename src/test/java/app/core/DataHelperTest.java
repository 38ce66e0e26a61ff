/*
 * Tests DataHelper in two roles: reading variable-length integers from an ExtractorInput while
 * counting the bytes it consumes, and serving as a growable list of longs with bounds checks. The
 * input helper wraps a fixed byte sequence, so each test controls exactly where the data ends.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.EOFException;

import org.junit.Test;

public class DataHelperTest {
    /**
     * The one-element array lets the lambda advance its read position; once every byte has been
     * served it reports end of input, and the declared length equals the byte count.
     */
    private static ExtractorInput input(int... bytes) {
        int[] position = {0};
        return new DefaultExtractorInput((target, offset, length) -> {
            if (position[0] == bytes.length) {
                return C.RESULT_END_OF_INPUT;
            }
            int count = Math.min(length, bytes.length - position[0]);
            for (int i = 0; i < count; i++) {
                target[offset + i] = (byte) bytes[position[0]++];
            }
            return count;
        }, 0, bytes.length);
    }

    @Test
    public void readsVariableLengthIntegersAndCountsBytes() throws Exception {
        DataHelper reader = new DataHelper(0);
        ExtractorInput in = input(0x81, 0x40, 0x02, 0x20, 0x01, 0x00);
        // 0x81 has its top bit set, so it is one byte long and its value is the low seven bits, 1;
        // 0x40 0x02 marks two bytes and gives 2; 0x20 0x01 0x00 marks three and gives 0x100, which
        // is 256.
        assertEquals(1, reader.readVint(in));
        assertEquals(2, reader.readVint(in));
        assertEquals(256, reader.readVint(in));
        // count is the total number of bytes consumed by the three reads: 1 + 2 + 3 = 6.
        assertEquals(6, reader.count);
        // A first byte of zero carries no length marker, which readVint reports as Long.MIN_VALUE
        // instead of throwing.
        assertEquals(Long.MIN_VALUE, reader.readVint(input(0x00)));
        try {
            // 0x40 promises a second byte that the input lacks, so the read fails with
            // EOFException.
            reader.readVint(input(0x40));
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void longListGrowsAndChecksBounds() {
        DataHelper list = new DataHelper(4);
        // Thirty-three appends force the storage to grow; the last one, at index 32, stores 32 *
        // 10 = 320.
        for (long i = 0; i < 33; i++) {
            list.append(i * 10);
        }
        assertEquals(33, list.count);
        assertEquals(320L, list.get(32));
        try {
            // Index 33 equals the size, one past the last element, and the message names both
            // numbers.
            list.get(33);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Invalid index 33, size is 33", e.getMessage());
        }
    }
}
