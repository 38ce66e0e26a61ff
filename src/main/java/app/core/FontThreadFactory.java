/*
 * Builds font-fetch threads named fonts-androidx; the priority is lowered inside the new thread,
 * because Process.setThreadPriority(int) applies to the calling thread.
 */
package app.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/** Makes the background threads that fetch fonts. */
public final class FontThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, "fonts-androidx");
    }
}
