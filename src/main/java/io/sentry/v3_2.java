package io.sentry;

import java.util.concurrent.Future;

/** Executor for background work. */
public interface v3_2 {
    Future submit(Runnable runnable);

    Future o(Runnable runnable);

    void C(long timeoutMillis);

    boolean i();
}
