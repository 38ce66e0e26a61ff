/*
 * Tests start-up around IntroActivity: a signed-in device reaching MainActivity after the splash
 * delay, restarting into a requested app mode, start errors shown as dialogs, and pairing with a
 * phone found on the same Wi-Fi. startIntro signs in and takes the activity through create, start
 * and resume only. The splash timer therefore runs only when a test advances the main looper's
 * clock. Tests move time with idleFor, or with TestApp's idleUntil and runUntil, and then read the
 * next started intent from a shadow. dialogMessage reads an AlertDialog's text from
 * android.R.id.message.
 */
package pl.beltavia.babymonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pl.beltavia.petmonitor.R;

/** Start-up: the splash screen (IntroActivity) and what BabyMonitorApp starts for it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    private static IntroActivity startIntro(Intent intent) throws Exception {
        TestApp.signedIn();
        // not made visible: Robolectric would run the 1.5 s fade-in, and with it the 1.5 s splash timer, at once
        return Robolectric.buildActivity(IntroActivity.class, intent).create().start().resume().get();
    }

    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signedInUnpairedUserGoesToMainScreenAfterTheSplash() throws Exception {
        IntroActivity intro = startIntro(null);
        assertFalse(BabyMonitorApp.instance.notLoggedIn);
        // Nothing is started until the clock moves on.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Advancing exactly the 1500 ms splash delay is enough: MainActivity is then started and
        // the splash is finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(MainActivity.class.getName(), startedClass(shadowOf(intro).getNextStartedActivity()));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void restartInAnAppModeSetsItAndTheMainScreenForwards() throws Exception {
        // restartApp starts IntroActivity through the application. That intent is then handed to
        // startIntro, so the splash sees the requested mode.
        BabyMonitorApp.restartApp(4);
        Intent restart = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), startedClass(restart));

        IntroActivity intro = startIntro(restart);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(intro).getNextStartedActivity();

        // The requested mode ends up both on the app instance and in the local config's
        // currentAppMode.
        assertEquals(4, BabyMonitorApp.instance.appMode);
        assertEquals(4, BabyMonitorApp.getLocalConfig().currentAppMode);
        // MainActivity, built with the splash's intent, forwards straight to ParentsPairActivity
        // with SHOW_ADD_DEVICE_INFO set to true.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent forwarded = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ParentsPairActivity.class.getName(), startedClass(forwarded));
        assertTrue(forwarded.getBooleanExtra("SHOW_ADD_DEVICE_INFO", false));
    }

    @Test
    public void startErrorShowsTheErrorDialogAndCloseEndsTheApp() throws Exception {
        IntroActivity intro = startIntro(null);

        // A type 10 local message with error_code 426 makes the splash show the
        // upgrade_required_message dialog.
        BabyMonitorLib.putLocalMessage("{\"type\":10,\"error_code\":426}", "test");
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.upgrade_required_message), dialogMessage(dialog));
        // waiting stopped: the splash no longer moves on from under the dialog
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(intro).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void unknownStartErrorCodeIsShownWithItsNumber() throws Exception {
        // The error code is set before the splash starts, so the dialog already exists after
        // startIntro with no idling. A code with no text of its own is shown through
        // unknown_error, formatted with the number.
        BabyMonitorApp.instance.errorCode = 503;
        IntroActivity intro = startIntro(null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.unknown_error, 503), dialogMessage(dialog));
    }

    @Test
    public void deviceFoundOnWiFiIsPairedWithAndTheAppRestartsInTheOtherMode() throws Exception {
        NativePhone other = TestApp.phone("Nursery phone");
        other.networkStatus(true, true, "192.168.1.21");
        other.setAppMode(1);
        ShadowChoreographer.setPaused(true);   // else the fade-in's frames run the clock, and the 1.5 s splash timer, at once
        IntroActivity intro = startIntro(null);
        // this phone joins the same Wi-Fi (192.168.1.20): the stand-in's discovery finds the other one (message 8)
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo.ipAddress holds the address in little-endian byte order, hence the
        // reverseBytes.
        dhcp.ipAddress = Integer.reverseBytes(0xC0A80114);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Simulates the network coming up by calling the first registered network callback.
        // iterator().next() throws NoSuchElementException if no callback was registered.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(null);
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog names the phone that was found on the Wi-Fi.
        assertEquals(intro.getString(R.string.new_device_found_on_wifi_pair, "Nursery phone"), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // PUT /devices/<id>/pair, its reply (message 6) reaches ServerReplyCallback kind 1 (frames run with the clock)
        assertTrue(TestApp.runUntil(() -> BabyMonitorApp.getLocalConfig().paired, 5000));
        // After pairing, this phone takes on the other phone's userId.
        assertEquals(other.localConfig.userId, BabyMonitorApp.getLocalConfig().userId);
        assertEquals(intro.getString(R.string.device_was_paired_toast), ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), startedClass(restart));
        assertEquals(2, restart.getIntExtra("APP_MODE", -1));   // the found device is a baby: parents here
        assertTrue(intro.isFinishing());
    }
}
