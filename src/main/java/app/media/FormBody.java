package app.media;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FormBody extends d0_2 {

    public static final z_2 CONTENT_TYPE;

    static {
        Pattern c = z_2.c;
        CONTENT_TYPE = h_2.i("application/x-www-form-urlencoded");
    }

    public final List encodedNames;
    public final List encodedValues;

    /**
     * Names and values pair by index. values needs at least as many entries as names, and extra
     * values are never written.
     */
    public FormBody(ArrayList encodedNames, ArrayList encodedValues) {
        io.sentry.instrumentation.file.d_2.j(encodedNames, "encodedNames");
        io.sentry.instrumentation.file.d_2.j(encodedValues, "encodedValues");
        this.encodedNames = k8.b_2.v(encodedNames);
        this.encodedValues = k8.b_2.v(encodedValues);
    }

    @Override
    public final long a() {
        // Counts by writing into a scratch buffer, so the length matches exactly what c would
        // write.
        return writeOrCountBytes(null, true);
    }

    @Override
    public final z_2 b() {
        return CONTENT_TYPE;
    }

    @Override
    public final void c(v8.m_2 sink) {
        writeOrCountBytes(sink, false);
    }

    // Writes the encoded pairs to the sink, or only counts their bytes when countBytes is set.
    public final long writeOrCountBytes(v8.m_2 sink, boolean countBytes) {
        v8.d_2 buffer;
        if (countBytes) {
            buffer = new v8.d_2();
        } else {
            // In write mode sink must be non-null. Pairs go straight into its buffer and 0 is
            // returned.
            io.sentry.instrumentation.file.d_2.g(sink);
            buffer = sink.t;
        }
        List names = this.encodedNames;
        int size = names.size();

        // Output is name=value pairs joined by & (ASCII 61 and 38). Names [a,b] with values [1,2]
        // give a=1&b=2, 7 characters. Empty lists write nothing and count 0.
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.U(38);
            }
            buffer.Z((String) names.get(i));
            buffer.U(61);
            buffer.Z((String) encodedValues.get(i));
        }
        long byteCount;
        if (countBytes) {
            byteCount = buffer.t;
            buffer.q(byteCount);
        } else {
            byteCount = 0L;
        }
        return byteCount;
    }
}
