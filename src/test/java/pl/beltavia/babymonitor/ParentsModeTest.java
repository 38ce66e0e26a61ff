/*
 * Tests parents mode end to end under Robolectric: a signed-in phone (me) is paired with a second
 * phone (baby) in baby mode, then the app is switched to mode 2. The tests drive ParentsActivity,
 * ParentsModeController, ParentsModeService and the receivers, and check what reaches the baby and
 * what the screen and notifications show. State shared across a test lives in the me, baby and
 * screen fields, which pairBaby and openConnectedScreen set and tearDown releases through
 * TestApp.stop. Asynchronous results are awaited with waitFor, which runs the main looper's clock
 * for up to 10 s, while idleFor moves that clock by a fixed span so timers fire at known moments.
 * Pairing must come before any setAppMode call, and the screen opens only after both modes are
 * set.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import pl.beltavia.petmonitor.R;

/** Parents mode: the app's phone in parents mode, the baby played by a second phone. */
@RunWith(RobolectricTestRunner.class)
public class ParentsModeTest {
    /**
     * The Robolectric application, used for system services, recorded service starts and stops,
     * and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone under test; pairBaby sets it, and the network test sets it from NativePhone.main()
     * without pairing.
     */
    private NativePhone me;
    /**
     * The paired second phone playing the baby; tests read its SharedConfig and the messages it
     * receives.
     */
    private NativePhone baby;
    /**
     * Kept so the opened activity stays alive for the whole test.
     */
    private ActivityController<ParentsActivity> screen;

    /**
     * Default case: the server itself grants the baby premium, so connecting does not open the
     * purchase screen.
     */
    private ParentsModeController startParentsMode() throws Exception {
        return startParentsMode(true);
    }

    /** Pairs a second phone in baby mode ("Ala", 55 %) and starts parents mode. */
    private ParentsModeController startParentsMode(boolean babyHasPremium) throws Exception {
        // Modes as the tests use them: 1 is baby mode, 2 is parents mode, and 0 is the mode the
        // app returns to after leaving or losing the pairing.
        pairBaby(babyHasPremium);
        baby.setAppMode(1);
        BabyMonitorApp.instance.setAppMode(2);
        // The controller that setAppMode(2) created; the leaving test shows it becomes null once
        // parents mode ends.
        return BabyMonitorApp.instance.parentsMode;
    }

    private void pairBaby(boolean babyHasPremium) throws Exception {
        me = TestApp.signedIn();
        baby = TestApp.phone("Baby phone");
        NativePhone.pair(me, baby);
        baby.sharedConfig.babyName = "Ala";
        // One day ahead: now plus 86 400 000 ms.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        if (babyHasPremium) {   // the server's record: orders are refused, a test grants it
            BackendServerStandIn.inProcess().setPremium(baby.localConfig.deviceId, tomorrow);
        } else {
            baby.localConfig.premiumExpire = tomorrow;   // only the baby phone's own claim
        }
        // Level 55 and not charging; the first test expects this to show as "55%" with the
        // three-bar battery icon.
        baby.batteryStatus(55, false);
    }

    /** Opens the parents screen and waits until it shows the connected baby. */
    private ParentsActivity openConnectedScreen() throws Exception {
        screen = Robolectric.buildActivity(ParentsActivity.class).setup();
        ParentsActivity activity = screen.get();
        // hasDevice turns true once the activity has a connected baby, which needs the baby
        // already in mode 1.
        waitFor(() -> activity.hasDevice);
        return activity;
    }

    /** Lets the main looper's clock run until the condition holds (10 s at most). */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // runUntil returns false when the 10 000 ms pass without the condition holding, so the
        // test fails with "timed out" rather than hanging.
        assertTrue("timed out", TestApp.runUntil(condition, 10000));
    }

    /** The baby's app sends its alerts to the parents like this (BabyModeManager). */
    private void babySends(String json) throws Exception {
        baby.sendRemoteMessage(json, "test", -1);
        baby.sync();
    }

    private void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span,
        // including delayed posts and timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int drawableRes(View button) {
        // Reads the resource id the button's current drawable was created from; the button must be
        // an ImageView or the cast throws.
        return shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so one test's phones and app
        // state do not reach the next.
        TestApp.stop();
    }

    // Job 1: service in the foreground, waiting screen, then the baby's name, battery and link.
    @Test
    public void parentsScreenWaitsForTheBabyThenShowsIt() throws Exception {
        pairBaby(true);
        BabyMonitorApp.instance.setAppMode(2);
        // Robolectric only records started services, so the test takes the recorded intent and
        // builds the service from it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ParentsModeService.class.getName(), started.getComponent().getClassName());
        ParentsModeService service = Robolectric.buildService(ParentsModeService.class, started).create().get();
        // The foreground notification uses id 2, the same id read back at the end of the test with
        // the baby's name.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());

        // Opened before the baby enters baby mode, so the waiting layout and the generic parents
        // title show first.
        screen = Robolectric.buildActivity(ParentsActivity.class).setup();
        ParentsActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.waitingConstraintLayout.getVisibility());
        assertEquals(app.getString(R.string.parents_mode_title), activity.titleTextView.getText().toString());

        // Only now does the baby switch to mode 1; waitFor runs the clock until the activity sees
        // the device.
        baby.setAppMode(1);
        waitFor(() -> activity.hasDevice);
        assertEquals(View.GONE, activity.waitingConstraintLayout.getVisibility());
        assertEquals("Ala", activity.titleTextView.getText().toString());
        assertEquals("55%", activity.batteryLevelTextView.getText().toString());
        assertEquals(R.drawable.ic_action_battery_3_bar, drawableRes(activity.batteryImageButton));
        assertEquals(R.drawable.ic_action_cellular, drawableRes(activity.connectionTypeImageButton));
        // Each child's left edge plus its width must stay within the window's decor view, so no
        // button is cut off at the right.
        ViewGroup row = activity.findViewById(R.id.parentsButtonsRow);   // in full at the default 320 dp
        int[] at = new int[2];
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).getLocationOnScreen(at);
            assertTrue(at[0] + row.getChildAt(i).getWidth() <= activity.getWindow().getDecorView().getWidth());
        }
        // Notification 2 is the same foreground status notification, now updated to name the baby.
        Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertTrue(shadowOf(status).getContentTitle().toString().contains("Ala"));
    }

    // Job 2: frames drawn by BufferSurfaceView; the screensaver stops the video, a tap restarts it.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchDrawsBabyFramesAndScreensaverPausesVideo() throws Exception {
        startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        assertTrue(me.videoEnabled);
        BufferSurfaceView view = activity.bufferSurfaceView;
        // The 40x60 bitmap acts as the screen that every lockCanvas call returns.
        Bitmap screenBitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        Field holder = BufferSurfaceView.class.getField("holder");
        holder.setAccessible(true);
        // The view's public holder field is replaced with a dynamic proxy: lockCanvas returns a
        // Canvas over screenBitmap and every other method returns null.
        holder.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screenBitmap) : null));
        // Tells the view the surface is 40x60 so it sizes its drawing to the bitmap.
        view.surfaceChanged(view.holder, 0, 40, 60);
        try {
            // A YUV 4:2:0 frame: 40*60 = 2400 luma bytes at 200 and two 20*30 = 600-byte chroma
            // planes at 128 (no colour), so a drawn frame is light grey with red above 150.
            byte[] luma = new byte[40 * 60];
            java.util.Arrays.fill(luma, (byte) 200);
            byte[] chroma = new byte[20 * 30];
            java.util.Arrays.fill(chroma, (byte) 128);
            // Taken 3 s in the past so the status shows a timestamp that differs from the current
            // time.
            long shot = System.currentTimeMillis() - 3000;
            waitFor(() -> {
                // The frame is sent again on every check, so a frame that arrives before the
                // stream is ready does not stall the test.
                baby.putImage(ByteBuffer.wrap(luma), ByteBuffer.wrap(chroma), ByteBuffer.wrap(chroma), 40, 20, 1, shot, 40, 60, 0);
                return Color.red(screenBitmap.getPixel(20, 30)) > 150;
            });
            // Formatted with the same pattern and locale the status line is expected to use.
            String shotTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", java.util.Locale.US).format(new java.util.Date(shot));
            waitFor(() -> activity.statusTextView.getText().toString().contains("Timestamp: " + shotTime + "\nHD 40x60"));
            assertEquals(40, view.bitmap.getWidth());
            assertEquals(60, view.bitmap.getHeight());
            // 40 / 60 gives about 0.667.
            assertEquals(40 / 60.0, view.aspectRatio, 0.001);
        } finally {
            // Run in finally so the proxied surface is released even when a wait times out.
            view.surfaceDestroyed(view.holder);
        }

        // 20 s without touches brings up the screensaver; 2 s later video is off and the view is
        // hidden.
        idleFor(20000);
        assertTrue(activity.screensaverVisible);
        idleFor(2000);
        assertFalse(me.videoEnabled);
        assertEquals(View.GONE, view.getVisibility());

        // A tap on the screensaver turns video back on within 1 s and hides it.
        activity.screensaverFrameLayout.performClick();
        idleFor(1000);
        assertTrue(me.videoEnabled);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(activity.screensaverVisible);
    }

    // Job 3: the mute button switches the baby's audio; its AAC is decoded and played; noise
    // switches listening on for 5 s when audioOnNoise is set.
    @Test
    public void listenPlaysBabyAudioAndListensOnNoise() throws Exception {
        ParentsModeController parents = startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        LocalConfig config = BabyMonitorApp.getLocalConfig();
        // The saved audio setting is not known in advance, so the test toggles once, checks the
        // change, and toggles back if that left audio off.
        boolean wasOn = config.enableAudio;
        activity.muteButton.performClick();
        assertEquals(!wasOn, config.enableAudio);
        assertEquals(config.enableAudio, me.audioEnabled);
        if (!config.enableAudio) {
            activity.muteButton.performClick();
        }
        assertTrue(me.audioEnabled);
        assertEquals(R.drawable.ic_action_volume_up, drawableRes(activity.muteButton));

        // 2048 bytes are 1024 little-endian 16-bit samples with a zero low byte and 0x30 as the
        // high byte.
        byte[] loud = new byte[2048];
        for (int i = 0; i < loud.length; i += 2) {
            loud[i + 1] = 0x30;   // 16-bit samples of 0x3000 through the decoder
        }
        waitFor(() -> {
            // Resent on every check until the sound level meter shows a level above zero.
            baby.putAacAudio(ByteBuffer.wrap(loud), loud.length, false, SystemClock.uptimeMillis());
            return activity.soundLevelMeter.currentLevel > 0;
        });

        // Muting again both stops the baby's audio and mutes the local playback.
        activity.muteButton.performClick();
        assertFalse(me.audioEnabled);
        assertTrue(parents.audioOutput.muted);
        config.audioOnNoise = true;
        ShadowChoreographer.setPaused(true);   // the 5-s countdown animation runs with the clock
        babySends("{\"type\":1,\"type_name\":\"NOISE_DETECTED\",\"timestamp\":" + System.currentTimeMillis() + "}");
        waitFor(() -> me.audioEnabled);
        assertEquals(View.VISIBLE, activity.audioOnEventProgress.getVisibility());
        // 5100 ms passes the 5 s listening window; audioOnTime -1 means no window is running.
        idleFor(5100);
        assertFalse(me.audioEnabled);
        assertEquals(-1L, parents.audioOnTime);
    }

    // Job 4: holding the mic button records, encodes and sends AAC to the baby; releasing stops.
    @Test
    public void pushToTalkSendsTheMicrophoneToTheBaby() throws Exception {
        ParentsModeController parents = startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each read reports the full requested size, so the recorder always gets a full buffer to
        // encode.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                return size;
            }
        });
        try {
            // ACTION_DOWN starts talking at once: talkInput exists and the mic icon is on.
            activity.micButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertNotNull(parents.talkInput);
            assertEquals(R.drawable.ic_action_mic, drawableRes(activity.micButton));
            // A one-element array lets the lambda keep the audio the baby received.
            byte[][] heard = new byte[1][];
            waitFor(() -> (heard[0] = baby.getAudio()) != null && heard[0].length > 0);
        } finally {
            // ACTION_UP and clearing the source sit in finally, so recording stops and the shadow
            // source is reset even if the wait fails.
            activity.micButton.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
            ShadowAudioRecord.clearSource();
        }
        assertNull(parents.talkInput);
        assertEquals(R.drawable.ic_action_mic_off, drawableRes(activity.micButton));
    }

    // Job 5: each control changes the baby's SharedConfig and shows the new state.
    @Test
    public void controlsChangeTheBabysConfig() throws Exception {
        ParentsModeController parents = startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        // awaitMessage returns null once 200 ms pass with no type-2 message, which ends this drain
        // of the start's config messages.
        while (baby.awaitMessage(2, 200) != null) {
            // drop the config messages of the start
        }

        activity.nightVisionButton.performClick();
        assertNotNull(baby.awaitMessage(2, 10000));    // message 2 reaches the baby with the change
        assertTrue(baby.sharedConfig.nightVision);
        assertEquals(R.drawable.ic_action_night_vision, drawableRes(activity.nightVisionButton));

        // lightMode 1 is off and 2 is the screen light, reached through the lightScreenButton
        // sub-button.
        assertEquals(1, baby.sharedConfig.lightMode);  // off: a tap opens the sub-buttons
        activity.lightButton.performClick();
        assertEquals(View.VISIBLE, activity.lightScreenButton.getVisibility());
        activity.lightScreenButton.performClick();
        waitFor(() -> baby.sharedConfig.lightMode == 2);

        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        activity.playButton.performClick();
        assertEquals(View.VISIBLE, activity.playLullabyButton.getVisibility());
        activity.playLullabyButton.performClick();
        waitFor(() -> baby.sharedConfig.playLullaby);
        // Besides the baby's own config, the copy the parents side holds for the connected device
        // must also catch up.
        waitFor(() -> parents.connectedDevice.sharedConfig.playLullaby);
        waitFor(() -> drawableRes(activity.playButton) == R.drawable.ic_action_music_lullaby);
        activity.playButton.performClick();            // something plays: the tap stops it
        waitFor(() -> !baby.sharedConfig.playLullaby);

        activity.settingsImageButton.performClick();  // baby settings: video recording
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.videoRecordingSwitch).performClick();
        waitFor(() -> baby.sharedConfig.videoRecording);
        settings.dismiss();
        // After the dialog closes, the title still shows the baby's name.
        idleFor(100);
        assertEquals("Ala", activity.titleTextView.getText().toString());

        assertEquals(1, me.localConfig.testSdHdVariant);   // the server's variant for its first device: shown when connected
        assertEquals(View.VISIBLE, activity.imageQualityButton.getVisibility());
        activity.imageQualityButton.performClick();
        // The button is disabled while the quality switch is pending.
        assertFalse(activity.imageQualityButton.isEnabled());
        waitFor(() -> app.getString(R.string.switched_to_sd).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !baby.hd);
    }

    // Job 5 rule: controls the baby's app build lacks stay hidden.
    @Test
    public void controlsTheBabysBuildLacksStayHidden() throws Exception {
        ParentsModeController parents = startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        assertEquals(View.VISIBLE, activity.lightButton.getVisibility());
        // One build below APP_BUILD_LIGHT_MODE; calling updateControlsVisibility directly hides
        // the light, play and night vision buttons.
        parents.connectedDevice.appBuild = ConnectedDevice.APP_BUILD_LIGHT_MODE - 1;
        activity.updateControlsVisibility(parents.connectedDevice);
        assertEquals(View.GONE, activity.lightButton.getVisibility());
        assertEquals(View.GONE, activity.playButton.getVisibility());
        assertEquals(View.GONE, activity.nightVisionButton.getVisibility());
    }

    // Job 6: noise, motion, low power, error and disconnect alerts; noise and motion are stored.
    @Test
    public void alertsNotifyAndStoreEvents() throws Exception {
        ParentsModeController parents = startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Message types: 1 is noise, 15 is motion and 5 is low power at level 15, which is below
        // the 20 % limit.
        babySends("{\"type\":1,\"type_name\":\"NOISE_DETECTED\",\"timestamp\":" + now + ",\"recording\":false}");
        babySends("{\"type\":15,\"type_name\":\"MOTION_DETECTED\",\"timestamp\":" + (now + 1) + ",\"recording\":false}");
        babySends("{\"type\":5,\"type_name\":\"LOW_POWER\",\"level\":15,\"charging\":false}");
        // The test waits on 11, the low-power notification, because that message is sent last; 10
        // and 14 are expected from noise and motion.
        waitFor(() -> shadowOf(notifications).getNotification(11) != null);
        assertNotNull(shadowOf(notifications).getNotification(10));
        assertNotNull(shadowOf(notifications).getNotification(14));
        assertTrue(parents.lastNoiseTime > 0);

        List<Integer> types = new java.util.ArrayList<>();
        waitFor(() -> {
            types.clear();
            // Only events of this controller's session count; noise and motion are expected there
            // as event types 3 and 4.
            android.database.Cursor cursor = pl.beltavia.babymonitor.db.AppDatabase.instance.query("SELECT event_type FROM events WHERE session_id = ? ORDER BY timestamp", new Object[]{parents.sessionId});
            while (cursor.moveToNext()) {
                types.add(cursor.getInt(0));
            }
            cursor.close();
            return types.contains(3) && types.contains(4);
        });

        // A type-11 error with code 429, put on this phone, must open a dialog and be stored in
        // errorCode.
        me.putLocalMessage("{\"type\":11,\"error_code\":429}", "test");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(429, parents.errorCode);

        // Baby mode 0 ends the link: notification 12, no connected device, and the waiting layout
        // again.
        baby.setAppMode(0);
        waitFor(() -> shadowOf(notifications).getNotification(12) != null);
        assertNull(parents.connectedDevice);
        assertEquals(View.VISIBLE, activity.waitingConstraintLayout.getVisibility());
    }

    // Job 6 rule: the low-battery alert fires once on crossing 20 % and is removed on charging.
    @Test
    public void lowBatteryAlertsOnCrossingAndClearsOnCharging() throws Exception {
        ParentsModeController parents = startParentsMode();
        // onMessage is called directly below, so it only needs a connected device and no screen.
        waitFor(() -> parents.connectedDevice != null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 25 is above 20: no alert.
        parents.onMessage(5, new JSONObject("{\"level\":25,\"charging\":false}"));
        assertNull(shadowOf(notifications).getNotification(11));
        // 18 crosses below 20, so alert 11 is posted.
        parents.onMessage(5, new JSONObject("{\"level\":18,\"charging\":false}"));
        assertNotNull(shadowOf(notifications).getNotification(11));
        notifications.cancelAll();
        // After cancelAll, 15 is still below the limit; no new alert shows that it fires once per
        // crossing.
        parents.onMessage(5, new JSONObject("{\"level\":15,\"charging\":false}"));
        assertNull(shadowOf(notifications).getNotification(11));
        // Charging clears the flag, so a later drop below 20 % can alert again.
        parents.onMessage(5, new JSONObject("{\"level\":15,\"charging\":true}"));
        assertFalse(parents.lowBatteryNotified);
    }

    // Job 3 rule: a new noise restarts the 5-s listening window instead of ending it early.
    @Test
    public void repeatedNoiseRestartsTheListeningWindow() throws Exception {
        ParentsModeController parents = startParentsMode();
        // Audio off in the settings, so only the listening window can switch it on.
        BabyMonitorApp.getLocalConfig().enableAudio = false;
        // Window starts at t = 0; the second call at 4000 ms restarts it to end at 9000 ms, so
        // audio is still on at 8000 and off at 9100.
        parents.setListening(true);
        idleFor(4000);
        parents.setListening(true);
        idleFor(4000);
        assertTrue(me.audioEnabled);
        idleFor(1100);
        assertFalse(me.audioEnabled);
    }

    // Job 7: keep-alive and daily clean-up each have their own PendingIntent; the keep-alive
    // reaches the baby as message 24.
    @Test
    public void keepAliveAndCleanUpAlarmsAreBothScheduled() throws Exception {
        startParentsMode();
        // Called before the alarms are counted; the test expects exactly two, keep-alive and
        // clean-up.
        EventArchive.getInstance();
        waitFor(() -> baby.isConnected());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Two distinct PendingIntents, so scheduling one does not replace the other.
        assertNotEquals(scheduled.get(0).operation, scheduled.get(1).operation);
        Intent keepAlive = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // 7 is returned when the extra is missing; ALARM_ID 1 marks the keep-alive.
            if (intent.getIntExtra("ALARM_ID", 7) == 1) {
                keepAlive = intent;
            }
        }
        assertNotNull(keepAlive);
        // The receiver is called directly to deliver the alarm without waiting for its time.
        new AlarmBroadcastReceiver().onReceive(app, keepAlive);
        assertNotNull(baby.awaitMessage(24, 10000));
    }

    // Job 8: connection, Wi-Fi and IP changes reach networkStatus, and only on change.
    @Test
    public void networkChangesAreReportedOnlyOnChange() throws Exception {
        me = NativePhone.main();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first callback registered with the shadowed ConnectivityManager.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = Integer.reverseBytes(0xC0A80114);   // 192.168.1.20
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connected state, Wi-Fi type and address are read from the active NetworkInfo and the
        // DhcpInfo set above.
        callback.onAvailable(null);
        assertTrue(me.networkConnected);
        assertTrue(me.networkWifi);
        assertEquals("192.168.1.20", me.ipAddress);

        // Overwritten so a second onAvailable with unchanged network state can be seen to leave it
        // alone.
        me.ipAddress = "unchanged";
        callback.onAvailable(null);
        assertEquals("unchanged", me.ipAddress);

        // With no active network, onLost must clear both the connected flag and the address.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        callback.onLost(null);
        assertFalse(me.networkConnected);
        assertNull(me.ipAddress);
    }

    // Job 9: back + OK stops the service, the streams, the listeners and the keep-alive alarm.
    @Test
    public void leavingParentsModeStopsEverything() throws Exception {
        ParentsModeController parents = startParentsMode();
        ParentsActivity activity = openConnectedScreen();
        // Captured now because the controller is dropped once parents mode ends.
        AudioPlayback playback = parents.audioOutput;
        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms leaving.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);

        assertTrue(activity.isFinishing());
        assertEquals(0, BabyMonitorApp.instance.appMode);
        assertNull(BabyMonitorApp.instance.parentsMode);
        assertEquals(ParentsModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(playback.running);
        assertFalse(playback.player.running);
        // Synchronised on the listeners map; the controller must be gone from the list under key
        // 3.
        synchronized (MessageDispatcher.listeners) {
            assertFalse(MessageDispatcher.listeners.get(3).contains(parents));
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // No alarm with ALARM_ID 1 (the keep-alive) may remain scheduled.
            assertNotEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("ALARM_ID", 7));
        }
        // Leaving sends message 4 to the baby.
        assertNotNull(baby.awaitMessage(4, 10000));
    }

    // Job 1 rule: without premium or trial, connecting opens the purchase screen and leaves.
    @Test
    public void withoutPremiumConnectingOpensThePurchaseScreen() throws Exception {
        startParentsMode(false);
        ParentsActivity activity = openConnectedScreen();
        // The purchase screen opens after a delay, so the clock runs 1100 ms first.
        idleFor(1100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, BabyMonitorApp.instance.appMode);
        assertTrue(activity.isFinishing());
    }
}
