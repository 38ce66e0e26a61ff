package cct;

/** Encoder of one log request type; INSTANCE is its instance. */
public final class BatchedLogRequestEncoder {
    public static final BatchedLogRequestEncoder INSTANCE = new BatchedLogRequestEncoder();
}
