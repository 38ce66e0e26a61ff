package io.sentry;

/** Deserializes one type of object. */
public interface d_2 {
}
