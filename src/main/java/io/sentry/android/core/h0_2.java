package io.sentry.android.core;

/** Loader of debug images; u clears them. */
public interface h0_2 {
    void u();
}
