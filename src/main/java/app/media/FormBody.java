/*
 * Builds a form-urlencoded request body from lists of names and values, written as given with no
 * further escaping, as name=value pairs joined by ampersands. Both writeTo and contentLength go
 * through writeOrCountBytes, so the two paths walk the same bytes. The lists are copied at
 * construction, and the copies cannot be modified afterwards.
 */
package app.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FormBody extends RequestBody {

    public static final MediaType CONTENT_TYPE;

    static {
        CONTENT_TYPE = MediaType.get("application/x-www-form-urlencoded");
    }

    public final List encodedNames;
    public final List encodedValues;

    /**
     * Values must be at least as long as names. Writing walks the names and reads the value at
     * each index, so a shorter value list throws IndexOutOfBoundsException, and extra values are
     * ignored.
     */
    public FormBody(ArrayList encodedNames, ArrayList encodedValues) {
        Objects.requireNonNull(encodedNames, "encodedNames");
        Objects.requireNonNull(encodedValues, "encodedValues");
        this.encodedNames = toImmutableList(encodedNames);
        this.encodedValues = toImmutableList(encodedValues);
    }

    @Override
    public final long contentLength() {
        // Counts by writing into a scratch buffer, so the length matches exactly what writeTo would
        // write.
        return writeOrCountBytes(null, true);
    }

    @Override
    public final MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public final void writeTo(BufferedSink sink) {
        writeOrCountBytes(sink, false);
    }

    // Writes the encoded pairs to the sink, or only counts their bytes when countBytes is set.
    public final long writeOrCountBytes(BufferedSink sink, boolean countBytes) {
        Buffer buffer;
        if (countBytes) {
            buffer = new Buffer();
        } else {
            Objects.requireNonNull(sink);
            // When writing, bytes go straight into the sink's own buffer rather than a temporary
            // one.
            buffer = sink.buffer;
        }
        List names = this.encodedNames;
        int size = names.size();

        for (int i = 0; i < size; i++) {
            // The '&' (byte 38) goes before every pair except the first, and '=' (byte 61) goes
            // between name and value. For example, names [a, b] with values [1, 2] give a=1&b=2,
            // which is 7 bytes.
            if (i > 0) {
                buffer.writeByte(38);
            }
            // Lengths are in UTF-8 bytes, so a non-ASCII character such as é counts as 2.
            buffer.writeUtf8((String) names.get(i));
            buffer.writeByte(61);
            buffer.writeUtf8((String) encodedValues.get(i));
        }
        long byteCount;
        if (countBytes) {
            // Empty lists give 0. After the count is taken, skipping the whole scratch buffer
            // discards its bytes.
            byteCount = buffer.size;
            buffer.skip(byteCount);
        } else {
            // Writing returns 0 rather than the number of bytes written, so only the counting path
            // yields a length.
            byteCount = 0L;
        }
        return byteCount;
    }

    // An unmodifiable copy of the list.
    private static List toImmutableList(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
