/*
 * Checks ConfirmDialogHelper's static helpers against a fresh MainActivity. A confirm dialog hands
 * the clicked button's string id to its listener and cannot be cancelled. The waiting dialog is
 * held in a static field until dismissWaitingDialog closes it and clears the field. The baby
 * settings dialog flips the noise actions in the local config. buildNotification produces a
 * max-priority, auto-cancelling notification that opens MainActivity. There is no setUp; tearDown
 * stops TestApp after each test.
 */
package pl.beltavia.babymonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.beltavia.petmonitor.R;

/** The shared dialog and notification helpers (ConfirmDialogHelper) and the local-config switches. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    /**
     * Each call builds, sets up and returns a new main screen.
     */
    private static MainActivity activity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void confirmDialogHandsTheClickedButtonToTheListener() {
        List<Integer> answers = new ArrayList<>();
        ConfirmDialogHelper.showConfirmDialog(activity(), "Stop?", answers::add, R.string.yes, R.string.no);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The listener's callback is run only once the main looper is idled, so this must come
        // before the check.
        shadowOf(getMainLooper()).idle();

        // The listener receives the button's string resource id (R.string.no here), not a
        // DialogInterface button constant.
        assertEquals(List.of(R.string.no), answers);
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void waitingDialogShowsItsMessageUntilDismissed() {
        ConfirmDialogHelper.showWaitingDialog(activity(), "Connecting", null, 0);
        // The dialog is read from the static field right after the call. dismissWaitingDialog must
        // both close it and set the field back to null.
        AlertDialog dialog = ConfirmDialogHelper.waitingDialog;
        shadowOf(getMainLooper()).idle();

        assertEquals("Connecting", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ConfirmDialogHelper.dismissWaitingDialog();
        assertFalse(dialog.isShowing());
        assertNull(ConfirmDialogHelper.waitingDialog);
    }

    @Test
    public void babySettingsOnTheBabySideSwitchTheLocalNoiseActions() {
        LocalConfig config = BabyMonitorApp.getLocalConfig();
        // With these arguments the dialog hides keepScreenOnSwitch, and its noise switches write
        // straight into the local config.
        ConfirmDialogHelper.showBabySettings(activity(), BabyMonitorApp.getSharedConfig(), false, true, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals(View.GONE, dialog.findViewById(R.id.keepScreenOnSwitch).getVisibility());
        // Each value is captured just before its switch is clicked, so the test holds for whatever
        // the config started with: each click must invert the value.
        boolean flash = config.flashOnNoise;
        dialog.findViewById(R.id.flashOnNoiseSwitch).performClick();
        boolean alarm = config.alarmOnNoise;
        dialog.findViewById(R.id.alarmOnNoiseSwitch).performClick();

        assertEquals(!flash, config.flashOnNoise);
        assertEquals(!alarm, config.alarmOnNoise);
    }

    @Test
    public void urgentNotificationIsMaxPriorityAndOpensTheMainScreen() {
        MainActivity activity = activity();
        // The 4 passed here is what the assertions below tie to PRIORITY_MAX and to
        // FLAG_AUTO_CANCEL.
        Notification notification = ConfirmDialogHelper.buildNotification(activity,
                MessageDispatcher.NOISE_NOTIFICATION_CHANNEL_ID, "Noise", "The baby is awake", 4, null);

        assertEquals(NotificationCompat.PRIORITY_MAX, notification.priority);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
