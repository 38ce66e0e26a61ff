package io.sentry;

import android.os.Looper;

/** R8 outlines: string concatenation and a main-thread check. */
public final class q0_2 {

    private q0_2() {
    }

    public static String g(String a, String b, String c) {
        return a + b + c;
    }

    public static String f(String a, String b) {
        return a + b;
    }

    /** IMainThreadChecker.isMainThread(Thread.currentThread()). */
    public static boolean d(Object checker) {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
