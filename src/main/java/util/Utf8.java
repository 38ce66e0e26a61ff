package util;

/** UTF-8 check of the tail of a multi-byte sequence. */
public final class Utf8 {
    private Utf8() {
    }

    /**
     * Checks the bytes from index up to limit, which start right after a lead byte at index - 1:
     * 0 when they are a valid prefix that is just cut short, -1 when they are malformed.
     */
    public static int incompleteStateFor(byte[] bytes, int index, int limit) {
        int lead = bytes[index - 1];
        for (int i = index; i < limit; i++) {
            int b = bytes[i];
            if (b > -65) {
                return -1;
            }
            // The first continuation byte rules out overlong forms, surrogates and values past
            // U+10FFFF.
            if (i == index && ((lead == -32 && b < -96) || (lead == -19 && b >= -96)
                    || (lead == -16 && b < -112) || (lead == -12 && b >= -112) || lead > -12)) {
                return -1;
            }
        }
        return 0;
    }
}
