package pl.beltavia.babymonitor;

import android.os.Looper;

/** Logging of caught exceptions through the native log. */
public final class ErrorLog {

    private ErrorLog() {
    }

    /** Starts the log text for an exception caught by the caller. */
    public static StringBuilder startMessage(Throwable e, String text) {
        e.printStackTrace();
        return new StringBuilder(text);
    }

    /** Logs the text with the exception's message through the native log. */
    public static void logMessage(Throwable e, StringBuilder text, int level, String tag) {
        text.append(e.getMessage());
        BabyMonitorLib.log(level, tag, text.toString());
    }
}
