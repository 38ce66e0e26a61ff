package io.sentry;

/** A performance transaction. */
public interface m0_2 {
}
