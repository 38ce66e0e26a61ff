package extractor;

import java.io.EOFException;
import java.io.InterruptedIOException;

/** Media input read in full blocks. */
public interface ExtractorInput {
    /**
     * Reads length bytes into target at offset; false when the input ended before the first byte
     * and allowEndOfInput is set, else an EOFException at the end.
     */
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException, InterruptedIOException;
}
