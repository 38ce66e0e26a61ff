package io.sentry.transport;

/** Gives the current date. */
public interface g_2 {
    long currentTimeMillis();
}
