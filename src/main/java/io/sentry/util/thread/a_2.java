package io.sentry.util.thread;

/** Tells whether a thread is the main thread. */
public interface a_2 {
    boolean D(Thread thread);

    boolean l();
}
