package cct;

/** Encoder of one log request type; INSTANCE is its instance. */
public final class LogEventEncoder {
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();
}
