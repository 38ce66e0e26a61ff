package pl.beltavia.babymonitor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test support for the app start (see /work/dev/START.md): wait for the message pump, stop it. */
public final class TestApp {

    private TestApp() {
    }

    /** Runs the main looper until the condition holds (messages arrive from the pump thread); false on time-out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Stops the message pump thread and clears the static state the app keeps between tests. */
    public static void stop() throws InterruptedException {
        BabyMonitorApp app = BabyMonitorApp.instance;
        if (app != null && app.appMode != 0) {   // baby/parents mode threads must not outlive the test
            app.setAppMode(0);
        }
        if (app != null && app.dispatcher != null) {
            app.dispatcher.enabled = false;
            app.messageThread.join(2000);
        }
        synchronized (MessageDispatcher.listeners) {
            MessageDispatcher.listeners.clear();
        }
        BabyMonitorApi.pendingRequests.clear();
        IntroActivity.foundWiFiDevice = null;
        ConfirmDialogHelper.waitingDialog = null;
        VoiceCommandManager.instance = null;      // both hold the Application of the test
        PairedDevicesManager.instance = null;
        try {   // FileProvider keeps the roots (directories) of the first test's Application in a static cache
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        l1.a_2 analytics = l1.a_2.a();
        synchronized (analytics) {
            analytics.events.clear();
            analytics.eventProperties.clear();
        }
    }
}
