package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.Analytics;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test support: the phones of a test, waits on the main looper and the pump, the end of a test. */
public final class TestApp {

    /** The other phones of the running test (closed by stop()). */
    private static final List<NativePhone> phones = new ArrayList<>();

    private TestApp() {
    }

    /** The app's phone, once it has signed in by itself. */
    public static NativePhone signedIn() {
        NativePhone me = NativePhone.main();
        assertTrue(me.awaitSignedIn(5000));
        return me;
    }

    /** Another phone played by the test, signed in; stop() closes it. */
    public static NativePhone phone(String name) throws IOException {
        NativePhone phone = new NativePhone(name);
        phones.add(phone);
        phone.signIn();
        return phone;
    }

    /** An API call of another phone; its reply's response. */
    public static JSONObject api(NativePhone phone, String method, String path, JSONObject body) throws Exception {
        int id = phone.requestApi(method, path, body == null ? null : body.toString());
        for (JSONObject reply; (reply = phone.awaitMessage(6, 5000)) != null; ) {
            if (reply.getInt("request_id") == id) {
                return reply.getJSONObject("response");
            }
        }
        throw new AssertionError("no reply to " + method + " " + path);
    }

    /** The last activity the app started, checked to be of the given class. */
    public static Intent startedActivity(Class<?> activityClass) {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        assertNotNull("no activity started", last);
        assertEquals(activityClass.getName(), last.getComponent().getClassName());
        return last;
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

    /** Runs the main looper, its clock included (100 ms a step), until the condition holds; false on time-out. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }

    /** The phone's next message of this type; the app handles its own messages on the main looper meanwhile. */
    public static JSONObject await(NativePhone phone, int type) throws InterruptedException {
        JSONObject[] message = new JSONObject[1];
        assertTrue(idleUntil(() -> (message[0] = phone.awaitMessage(type, 20)) != null, 8000));
        return message[0];
    }

    /** Returns once the pump has handed the main looper every message raised so far: a marker queued behind them. */
    public static void drainPump() throws InterruptedException, JSONException {
        int marker = 99;   // no message type of the app
        boolean[] handled = new boolean[1];
        JsonMessageListener listener = (type, message) -> handled[0] = true;
        MessageDispatcher.addListener(marker, listener);
        BabyMonitorLib.putLocalMessage(new JSONObject().put("type", marker).toString(), "test marker");
        assertTrue(idleUntil(() -> handled[0], 5000));
        MessageDispatcher.removeListener(marker, listener);
    }

    /** Stops the message pump thread and clears the static state the app keeps between tests. */
    public static void stop() throws Exception {
        BabyMonitorApp app = BabyMonitorApp.instance;
        if (app != null && app.appMode != 0) {   // baby/parents mode threads must not outlive the test
            app.setAppMode(0);
        }
        if (app != null && app.dispatcher != null) {
            app.dispatcher.enabled = false;
            app.messageThread.join(2000);
        }
        for (NativePhone phone : phones) {
            phone.close();
        }
        phones.clear();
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
        Analytics analytics = Analytics.getInstance();
        synchronized (analytics) {
            analytics.events.clear();
            analytics.eventProperties.clear();
        }
        ArchiveTestData.reset();
    }
}
