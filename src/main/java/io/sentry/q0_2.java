package io.sentry;

import android.os.Looper;

import pl.beltavia.babymonitor.BabyMonitorLib;

/** The app's own logging / string helpers that were merged under this name. */
public final class q0_2 {

    private q0_2() {
    }

    /** Starts the log text for an exception caught by the caller. */
    public static StringBuilder h(Throwable e, String text) {
        e.printStackTrace();
        return new StringBuilder(text);
    }

    /** Logs the text with the exception's message through the native log. */
    public static void p(Throwable e, StringBuilder text, int level, String tag) {
        text.append(e.getMessage());
        BabyMonitorLib.log(level, tag, text.toString());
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
