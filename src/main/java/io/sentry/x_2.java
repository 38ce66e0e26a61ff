package io.sentry;

import java.util.concurrent.Callable;

/** The task of a no-op executor: it does nothing and returns null. */
public final class x_2 implements Callable {
    public final int kind;

    public x_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call() {
        return null;
    }
}
