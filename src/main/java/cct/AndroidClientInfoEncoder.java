package cct;

/** Encoder of one log request type; INSTANCE is its instance. */
public final class AndroidClientInfoEncoder {
    public static final AndroidClientInfoEncoder INSTANCE = new AndroidClientInfoEncoder();
}
