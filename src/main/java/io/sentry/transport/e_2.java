package io.sentry.transport;

/** Tells whether sending is allowed now. */
public interface e_2 {
    boolean g();
}
