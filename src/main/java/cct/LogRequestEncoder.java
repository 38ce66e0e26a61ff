package cct;

/** Encoder of one log request type; INSTANCE is its instance. */
public final class LogRequestEncoder {
    public static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
}
