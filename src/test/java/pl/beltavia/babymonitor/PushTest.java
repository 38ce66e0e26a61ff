/*
 * Drives MessagingService the way FCM does. Each test builds an intent with string extras, hands
 * it to handleIntent, then drains the main looper so any work the service posted there has run
 * before the assertions. setUp signs a NativePhone in through TestApp and creates the service with
 * Robolectric. tearDown stops TestApp and clears the static fcmToken. The tests cover a new token
 * being stored and seen on the server by a paired phone, expiry dates kept in the local config,
 * paired-device list updates without duplicates, and a noise notification that opens the splash
 * screen.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: FCM delivers its intents to MessagingService, as the push service does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Used only to reach the keyguard and notification system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NativePhone me;
    private MessagingService service;

    @Before
    public void setUp() throws Exception {
        // The signed-in phone whose localConfig the assertions read after each push.
        me = TestApp.signedIn();
        service = Robolectric.setupService(MessagingService.class);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
        // fcmToken is static, so without this reset a token set in one test would still be there
        // in the next test run in the same JVM.
        MessagingService.fcmToken = null;
    }

    /** A data message as FCM hands it to the service. */
    private void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are read as pairs: an even index is the key and the next index is its value.
        // An odd count makes keysAndValues[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.handleIntent(intent);
        // Runs whatever the service queued on the main looper, so the local config is updated
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newTokenIsStoredAndSentToTheServer() throws Exception {
        NativePhone baby = TestApp.phone("Baby phone");
        // Pairing lets the baby phone list this phone's device on the server, which is where the
        // uploaded token is checked.
        NativePhone.pair(me, baby);
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-1", me.localConfig.notificationToken);
        // Polls the baby's GET /devices for up to 5000 ms until this phone's entry carries
        // token-1. An API failure is rethrown as an AssertionError, so it fails at once instead of
        // waiting out the timeout as false.
        assertTrue(TestApp.runUntil(() -> {
            try {
                JSONArray devices = TestApp.api(baby, "GET", "/devices", null).getJSONArray("data");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    if (device.getInt("device_id") == me.localConfig.deviceId) {
                        return "token-1".equals(device.getString("notification_token"));
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return false;
        }, 5000));
    }

    @Test
    public void premiumAndTrialExpiryAreStored() {
        push("type", "premium", "premium_expire", "2030-01-02T03:04:05.000Z");
        push("type", "trial", "trial_expire", "1900000000000");
        push("type", "premium", "premium_expire", "never");   // unreadable: kept as it was

        // The ISO text is stored as epoch milliseconds: 2030-01-01T00:00:00Z is 1893456000 s, plus
        // one day (86400) is 1893542400, plus 3:04:05 (11045 s) is 1893553445 s. The later "never"
        // push left this value unchanged.
        assertEquals(1893553445000L, me.localConfig.premiumExpire);
        // The trial expiry arrives already as a millisecond number and is stored as given.
        assertEquals(1900000000000L, me.localConfig.trialExpire);
    }

    @Test
    public void devicePairedUpdatedAndRemovedKeepTheListWithoutDuplicates() throws Exception {
        String date = "2026-01-01T00:00:00.000Z";
        // The same device_paired message is sent twice, and the list must still hold a single
        // entry for device 501.
        push("type", "device_paired", "device_id", "501", "device_name", "Baby phone", "create_date", date,
                "update_date", date, "notification_token", "t", "last_update", date);
        push("type", "device_paired", "device_id", "501", "device_name", "Baby phone", "create_date", date,
                "update_date", date, "notification_token", "t", "last_update", date);
        // The list is kept by reference: the later pushes change this same object, which is why
        // the rename and the removal are visible through it.
        List<PairedDevice> devices = (List<PairedDevice>) PairedDevicesManager.getInstance().devices.getValue();
        assertEquals(1, devices.size());

        push("type", "device_updated", "device_id", "501", "device_name", "Crib", "create_date", date,
                "update_date", date, "notification_token", "t", "last_update", date);
        assertEquals("Crib", devices.get(0).deviceName);
        push("type", "device_removed", "device_id", "501", "last_update", date);
        assertTrue(devices.isEmpty());

        // a newer list on the server: the whole list is fetched again
        push("type", "device_updated", "device_id", "501", "last_update", "2026-02-01T00:00:00.000Z");
        // After the refetch the list must hold exactly one device, this phone's own. The test
        // polls for up to 5000 ms.
        assertTrue(TestApp.runUntil(() -> {
            List<PairedDevice> list = (List<PairedDevice>) PairedDevicesManager.getInstance().devices.getValue();
            return list.size() == 1 && list.get(0).deviceId == me.localConfig.deviceId;
        }, 5000));
    }

    @Test
    public void noiseNotificationIsShownAndOpensTheApp() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);   // app not in front
        // The gcm.n.* extras carry the notification's title and body, and the title is expected to
        // reach EXTRA_TITLE unchanged.
        push("type", "noise", "gcm.n.e", "1", "gcm.n.title", "Noise detected", "gcm.n.body", "Baby phone");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Noise detected", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The saved intent behind contentIntent must target IntroActivity, so a tap on the
        // notification goes through the splash screen.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
    }
}
