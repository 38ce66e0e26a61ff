package io.sentry;

/** Transaction profiler: z starts it, close ends it. */
public interface k0_2 {
    void z();

    void close();
}
