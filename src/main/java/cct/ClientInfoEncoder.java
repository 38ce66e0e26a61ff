package cct;

/** Encoder of one log request type; INSTANCE is its instance. */
public final class ClientInfoEncoder {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();
}
