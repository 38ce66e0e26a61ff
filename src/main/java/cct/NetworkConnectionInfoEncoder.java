package cct;

/** Encoder of one log request type; INSTANCE is its instance. */
public final class NetworkConnectionInfoEncoder {
    public static final NetworkConnectionInfoEncoder INSTANCE = new NetworkConnectionInfoEncoder();
}
