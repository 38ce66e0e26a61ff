/*
 * Robolectric tests that run the app as the baby phone against a second NativePhone playing the
 * parents. setUp installs a fake microphone whose level and read length come from two static
 * fields, one fake back camera, a sticky battery broadcast, and pairs the signed-in phone with the
 * parents, who enter mode 2 first. Tests start baby mode, push synthetic camera frames or
 * microphone levels, then poll with runUntil for BabyModeManager fields, BabyActivity views, or
 * messages of a given type number reaching either phone. tearDown stops TestApp and removes the
 * fake audio source.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.Image;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;

import pl.beltavia.petmonitor.R;

/** Baby mode: the app is the baby phone, the parents are a second NativePhone. */
@RunWith(RobolectricTestRunner.class)
public class BabyModeTest {
    /** Peak of the PCM the fake microphone delivers. */
    private static volatile short micLevel = 0;
    /** Bytes each microphone read delivers (at most what is asked). */
    private static volatile int micBytes = 8192;

    /**
     * The application object; its babyModeController is the running baby session, or null once
     * baby mode ends.
     */
    private BabyMonitorApp app;
    /**
     * The signed-in phone, which is the baby side of each test.
     */
    private NativePhone me;
    private NativePhone parents;
    private CameraManager cameraManager;
    private CameraCharacteristics characteristics;

    @Before
    public void setUp() throws Exception {
        app = BabyMonitorApp.instance;
        // Both fields are static and outlive a test, so each test starts from silence and full
        // 8192-byte reads.
        micLevel = 0;
        micBytes = 8192;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    // Each read takes at least 20 ms, so the recording loop does not get data at
                    // full speed.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // A read returns at most micBytes bytes: with size 4096 and micBytes 1000 it
                // returns 1000.
                int read = Math.min(size, micBytes);
                // Writes 16-bit little-endian samples whose sign flips on each sample: bytes 0-1
                // hold +micLevel, bytes 2-3 -micLevel, and so on, a square wave with peak
                // micLevel. i + 1 < read keeps an odd last byte from taking half a sample.
                for (int i = 0; i + 1 < read; i += 2) {
                    buffer.order(ByteOrder.LITTLE_ENDIAN).putShort(i, (short) ((i & 2) == 0 ? micLevel : -micLevel));
                }
                return read;
            }
        });
        // One back camera at full hardware level, with flash, a 90° sensor, a single YUV_420_888
        // output of 640x480 and a 15-30 fps range.
        characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = shadowOf(characteristics);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        cameraManager = app.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", characteristics);
        // Starts at 80% and discharging; job8 expects exactly this level when the parents first
        // see the baby.
        setBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        me = TestApp.signedIn();
        parents = TestApp.phone("Parents");
        NativePhone.pair(parents, me);
        // The parents enter mode 2 before any test puts this phone into baby mode (1), so the
        // session can find them connected.
        parents.setAppMode(2);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
        // Removed after each test so later tests do not read this class's fake microphone.
        ShadowAudioRecord.clearSource();
    }

    /** Permissions granted, baby mode on, the camera opened (Robolectric reports cameras only when added). */
    private BabyModeManager startSession() throws Exception {
        // Permissions come before mode 1, so the session can open the camera and microphone
        // without the activity's request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app.setAppMode(1);
        reportCamera();
        BabyModeManager session = app.babyModeController;
        // Fails if the camera has not started or the parents are not connected within 15 s.
        assertTrue(idle(() -> session.cameraController.running && session.parentsConnected));
        return session;
    }

    private void reportCamera() {
        shadowOf(cameraManager).removeCamera("0");
        shadowOf(cameraManager).addCamera("0", characteristics);
    }

    private BabyActivity startActivity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(BabyActivity.class).setup().get();
    }

    private static boolean idle(BooleanSupplier condition) throws InterruptedException {
        // Polls the condition for up to 15000 ms and returns false on timeout, so the asserts
        // around it fail.
        return TestApp.runUntil(condition, 15000);
    }

    private static JSONObject await(NativePhone phone, int type) throws InterruptedException {
        JSONObject[] found = new JSONObject[1];
        // Each poll waits up to 20 ms for a message of this type; the array lets the lambda hand
        // the message out. Returns null if none arrives within 15 s.
        return idle(() -> (found[0] = phone.awaitMessage(type, 20)) != null) ? found[0] : null;
    }

    /** The parents change the baby's config; waits until the session has applied it (message 2). */
    private void parentsSet(Consumer<SharedConfig> change, Predicate<SharedConfig> applied) throws InterruptedException {
        // Starts from the parents' copy of the config, so only the fields that change differ from
        // what the baby already has.
        SharedConfig config = parents.getSharedConfig(false);
        change.accept(config);
        parents.setSharedConfigNative(config, false);
        BabyModeManager session = app.babyModeController;
        // Waits on session.appliedConfig, not the parents' copy, so the change has been applied on
        // the baby side before the caller checks.
        assertTrue(idle(() -> applied.test(session.appliedConfig)));
    }

    private void setBattery(int level, int status) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        // A sticky broadcast keeps its last value, so a receiver registered later still reads this
        // level and status.
        app.sendStickyBroadcast(battery);
    }

    /** A YUV_420_888 camera frame of one luma value, as the camera's ImageReader hands it over. */
    private static Image frame(int luma) {
        // The Y plane has 640*480 bytes; each chroma plane has 320*240 = 76800, a quarter of that.
        ByteBuffer y = ByteBuffer.allocateDirect(640 * 480);
        ByteBuffer uv = ByteBuffer.allocateDirect(320 * 240);
        for (int i = 0; i < y.capacity(); i++) y.put(i, (byte) luma);
        // Chroma 128 is neutral, so the frame is an even grey with the given luma.
        for (int i = 0; i < uv.capacity(); i++) uv.put(i, (byte) 128);
        // U and V share one buffer; duplicate() gives V its own position and limit over the same
        // bytes.
        Image.Plane[] planes = {plane(y, 640), plane(uv, 320), plane(uv.duplicate(), 320)};
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 640; }
            @Override public int getHeight() { return 480; }
            // Each call returns the current time, so each read gives a new timestamp.
            @Override public long getTimestamp() { return System.nanoTime(); }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            // close does nothing, so code that closes the image after use has no effect on it.
            @Override public void close() { }
        };
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    private static void putFrame(BabyModeManager session, int luma) throws Exception {
        // Feeds the frame straight into the session's frame handling without an ImageReader; each
        // call wraps a new listener around the same cameraController.
        new ImageAvailableListener(session.cameraController).processImage(frame(luma));
    }

    @Test
    public void job1_babyScreenAsksPermissionsAndGrantStartsCameraMicrophoneAndService() throws Exception {
        // Baby mode starts before permissions are granted, so the activity has to request them.
        app.setAppMode(1);
        BabyActivity activity = startActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        BabyModeManager session = app.babyModeController;
        // The microphone is not opened before the grant.
        assertNull(session.audioInput.recorder);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Both results are 0 (PERMISSION_GRANTED).
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        reportCamera();
        assertTrue(idle(() -> activity.previewTexture != null)); // ACTION_CAMERA_READY: the camera runs
        assertTrue(session.cameraController.running);
        assertEquals(new Size(640, 480), session.cameraController.previewSize);
        assertTrue(session.audioInput.recorder.running);

        // Starting the camera and microphone also started BabyModeService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BabyModeService.class.getName(), service.getComponent().getClassName());
        // A separate service instance is built to read the foreground notification, whose text is
        // the device name.
        BabyModeService running = Robolectric.buildService(BabyModeService.class).create().get();
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertEquals(me.localConfig.deviceName, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void job2_loudSoundShowsOnMeterAndReachesParentsWithImageAndClip() throws Exception {
        // Set before the session starts, so the noise event is marked as recording.
        me.sharedConfig.videoRecording = true;
        BabyModeManager session = startSession();
        BabyActivity activity = startActivity();
        // Gives the session a frame to attach as the event's image.
        putFrame(session, 90);
        Thread.sleep(1100); // events of the session's first second are dropped
        // A peak of 12000 must lift the meter to at least half of SoundLevelView.BARS.
        micLevel = 12000;
        assertTrue(idle(() -> activity.soundLevelView.currentLevel >= SoundLevelView.BARS / 2));

        // Message type 1 is the noise event.
        JSONObject event = await(parents, 1);
        assertEquals("NOISE_DETECTED", event.getString("type_name"));
        assertEquals(me.localConfig.deviceName, event.getString("device_name"));
        byte[] jpeg = Base64.decode(event.getString("image"), Base64.DEFAULT);
        // A JPEG begins with the bytes FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(event.getBoolean("recording"));
        // The clip's path comes from this device's id and the event's timestamp.
        String clip = EventArchive.getInstance().getRecordingPath(me.localConfig.deviceId, event.getLong("timestamp"));
        session.cameraController.recordingListener.putVideoData(frame(90)); // the camera's next frame
        // Advancing the main looper 5 s ends the clip, so videoWriter is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(session.videoWriter);
        // Robolectric's codecs pass data through: the clip holds at least the frame's YUV bytes.
        assertTrue(new File(clip).length() >= 640 * 480 * 3 / 2);
    }

    @Test
    public void aShortMicrophoneReadReachesTheParentsAsReadAndACameraErrorClosesTheCamera() throws Exception {
        // Each microphone read now returns 1000 bytes, fewer than asked.
        micBytes = 1000;
        BabyModeManager session = startSession();
        parents.parentAudioEnable(true, false);
        byte[][] unit = new byte[1][];
        assertTrue(TestApp.idleUntil(() -> (unit[0] = parents.getAudio()) != null, 5000));
        // The audio unit reaches the parents with the read's length, 1000, neither padded nor cut.
        assertEquals(1000, unit[0].length);

        CaptureSessionCallback pipeline = session.cameraController.capturePipeline;
        // Reports a device error through the camera's open callback, as the camera service would.
        session.cameraController.availabilityCallback.openCallback.onError(pipeline.cameraDevice, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        assertNull(session.cameraController.capturePipeline);
        // The error drops the capture pipeline and marks the camera stopped.
        assertFalse(session.cameraController.running);
    }

    @Test
    public void job3_motionIsSentButNotWithinTwoSecondsOfALightChange() throws Exception {
        me.sharedConfig.motionDetection = true;
        // Motion detection on at sensitivity 1.
        me.sharedConfig.motionSensitivity = 1;
        BabyModeManager session = startSession();
        // Waits past the session's first second, whose events are dropped.
        Thread.sleep(1100);
        // Changing the light mode starts the window in which motion is not sent.
        parentsSet(config -> config.lightMode = 2, config -> config.lightMode == 2);
        putFrame(session, 20);
        // A luma jump from 20 to 200 counts as motion.
        putFrame(session, 200);
        // The motion message (type 15) shows up at this phone; drainPump then lets it be handled.
        assertNotNull(await(me, 15));
        TestApp.drainPump();
        // lastSendTime stays 0 because the motion came within two seconds of the light change.
        assertEquals(0, session.lastSendTime); // dropped: nothing was sent

        // Past the two-second window, the jump back to 20 reaches the parents.
        Thread.sleep(2000);
        putFrame(session, 20);
        JSONObject motion = await(parents, 15);
        assertEquals("MOTION_DETECTED", motion.getString("type_name"));
    }

    @Test
    public void job4_settingsFromTheBabyScreenAreSavedAndSeenByTheParents() throws Exception {
        startSession();
        BabyActivity activity = startActivity();
        // Opens the settings dialog; the changes below are made through its controls.
        activity.findViewById(R.id.settingsImageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.noiseDetectionSwitch)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.audioSensitivitySeekBar)).setProgress(4);
        ((SwitchCompat) dialog.findViewById(R.id.motionDetectionSwitch)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.motionSensitivitySpinner)).setSelection(2);
        ((SwitchCompat) dialog.findViewById(R.id.videoRecordingSwitch)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.babyNameEditText)).setText("Ala");
        // Closing the dialog is what makes the settings reach the parents.
        dialog.dismiss();

        SharedConfig seen = parents.getSharedConfig(false);
        // Polls the parents' copy until the name arrives, then checks the other fields.
        assertTrue(idle(() -> "Ala".equals(seen.babyName)));
        assertFalse(seen.noiseDetection);
        // Seek bar progress 4 arrives as 5.
        assertEquals(5, seen.audioSensitivity);
        assertTrue(seen.motionDetection);
        // Spinner position 2 arrives as motionSensitivity 1.
        assertEquals(1, seen.motionSensitivity);
        assertTrue(seen.videoRecording);
        // A config message (type 2) also reaches the parents.
        assertNotNull(await(parents, 2));
    }

    @Test
    public void job5_lullabyFromTheParentsLoopsSwitchesToNoiseAndStops() throws Exception {
        for (int sound : new int[] {R.raw.lullaby, R.raw.noise}) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + sound);
            // ShadowMediaPlayer plays only sources it knows, so each sound's URI gets a 600000 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        BabyModeManager session = startSession();
        parentsSet(config -> config.playLullaby = true, config -> config.playLullaby);
        LullabyPlayer lullaby = session.lullabyPlayer;
        assertTrue(idle(() -> lullaby.currentPlayer.isPlaying()));
        // soundSelected is true while a sound plays.
        assertTrue(session.soundSelected);

        parentsSet(config -> { config.playLullaby = false; config.playNoise = true; }, config -> config.playNoise);
        // Switching to noise releases the lullaby's player; session.lullabyPlayer then refers to a
        // new object that plays.
        assertNull(lullaby.currentPlayer);
        assertTrue(idle(() -> session.lullabyPlayer.currentPlayer.isPlaying()));

        LullabyPlayer noise = session.lullabyPlayer;
        parentsSet(config -> { config.playLullaby = false; config.playNoise = false; }, config -> !config.playNoise);
        // Turning both sounds off releases the player and clears soundSelected.
        assertNull(noise.currentPlayer);
        assertFalse(session.soundSelected);
    }

    @Test
    public void job6_lightModesFromTheParentsLightTheScreenAndTheTorch() throws Exception {
        startSession();
        BabyActivity activity = startActivity();
        parentsSet(config -> config.lightMode = 2, config -> config.lightMode == 2);
        // Light mode 2 puts the screen in mode 2 at full brightness.
        assertEquals(2, activity.currentScreenMode);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);

        parentsSet(config -> config.lightMode = 3, config -> config.lightMode == 3);
        // Light mode 3 turns on the torch of camera "0", and mode 1 turns it off again.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        parentsSet(config -> config.lightMode = 1, config -> config.lightMode == 1);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void job7_doNotDisturbWarningScreenAndRingerSilencedDuringTheSession() throws Exception {
        startSession();
        BabyActivity activity = startActivity();
        // The warning button shows because notification policy access has not been granted yet.
        assertEquals(View.VISIBLE, activity.warningButton.getVisibility());
        activity.warningButton.performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button stores doNotDisturbDontAsk and hides the warning.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.localConfig.doNotDisturbDontAsk);
        assertEquals(View.GONE, activity.warningButton.getVisibility());
        // Ends baby mode before access is granted and a second session starts.
        app.setAppMode(0);

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        DoNotDisturbActivity dnd = Robolectric.buildActivity(DoNotDisturbActivity.class).setup().get();
        // With access granted, DoNotDisturbActivity finishes at once with RESULT_OK.
        assertTrue(dnd.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(dnd).getResultCode());
        startSession();
        // With access, the session silences the ringer, and ending baby mode brings back the
        // normal mode.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        app.setAppMode(0);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void job8_lowBatteryAndChargingAreSentToTheParents() throws Exception {
        // Permissions are not granted here; battery reports do not need the camera.
        app.setAppMode(1);
        assertTrue(idle(() -> app.babyModeController.parentsConnected));
        assertTrue(idle(() -> parents.getConnectedDevice() != null));
        assertEquals(80, parents.getConnectedDevice().batteryLevel);   // the phone's level from the start
        setBattery(12, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Dropping to 12% while discharging sends a LOW_POWER message (type 5).
        JSONObject low = await(parents, 5);
        assertEquals("LOW_POWER", low.getString("type_name"));
        assertEquals(12, low.getInt("level"));
        assertFalse(low.getBoolean("charging"));

        // Only the status changes; switching to charging sends another type 5 message with
        // charging true.
        setBattery(12, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(await(parents, 5).getBoolean("charging"));
    }

    @Test
    public void job9_keepScreenOnSwitchAndDimming() throws Exception {
        me.localConfig.keepScreenOn = true;
        startSession();
        BabyActivity activity = startActivity();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);

        // With battery optimisation ignored, turning keep-screen-on off takes effect at once; the
        // last test shows the other case.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        activity.findViewById(R.id.settingsImageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.keepScreenOnSwitch)).setChecked(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        assertFalse(me.localConfig.keepScreenOn);
        dialog.dismiss();

        // The hide timer runs on the main looper, so 11 s of looper time is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the hide timer dims the screen
        assertTrue(activity.screenDimmed);
        // Tapping the dimmed view brings the screen back.
        activity.dimmedImageView.performClick();
        assertFalse(activity.screenDimmed);
    }

    @Test
    public void job10_parentsConnectKeepAliveDisconnectAndLeavingTearsDown() throws Exception {
        List<VoiceCommand> commands = new ArrayList<>();
        // Command 7 is registered for the parents' device but its file is not on this phone.
        commands.add(new VoiceCommand(7, "Hush", "7.3gpp", parents.localConfig.deviceId, false));
        VoiceCommandManager.getInstance().commands.setValue(commands);
        BabyModeManager session = startSession();
        // On connecting, the session sends the parents a type 18 message listing 7 as missing.
        assertEquals(7, await(parents, 18).getJSONArray("missing_commands").getLong(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        // A keep-alive (type 24) from the parents after 40 minutes.
        parents.sendRemoteMessage(new JSONObject().put("type", 24).toString(), "PARENTS_KEEP_ALIVE", -1);
        assertNotNull(await(me, 24));
        TestApp.drainPump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        // 80 minutes of looper time pass in all, with the keep-alive between them, and the parents
        // still count as connected.
        assertTrue(session.parentsConnected);

        BabyActivity activity = startActivity();
        assertEquals(View.GONE, activity.waitingForParentsText.getVisibility());
        // When the parents leave their mode, the activity shows the waiting text again.
        parents.setAppMode(0);
        assertTrue(idle(() -> activity.waitingForParentsText.getVisibility() == View.VISIBLE));

        activity.findViewById(R.id.closeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the close dialog ends baby mode: the controller, microphone, camera and its
        // handler thread go, and the service is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.babyModeController);
        assertNull(session.audioInput.recorder);
        assertFalse(session.cameraController.running);
        assertTrue(idle(() -> !session.cameraController.handlerThread.isAlive()));
        assertEquals(BabyModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aSecondBabyPhoneOfTheUserIsToldAndCloseEndsItsBabyMode() throws Exception {
        // A second baby phone paired to the same parents, which enters baby mode first.
        NativePhone nursery = TestApp.phone("Nursery");
        NativePhone.pair(parents, nursery);
        nursery.setAppMode(1);
        // The parents get a type 3 message when it connects.
        assertNotNull(await(parents, 3));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app.setAppMode(1);
        BabyActivity activity = startActivity();
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This phone's session finds the other baby phone and shows this message.
        assertEquals("Another baby device is already connected.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK closes the screen and ends this phone's baby mode.
        assertTrue(activity.isFinishing());
        assertNull(app.babyModeController);
        // The parents get no type 4 message within 1 s, and both phones stay connected.
        assertNull(parents.awaitMessage(4, 1000));
        assertTrue(parents.isConnected() && nursery.isConnected());
    }

    @Test
    public void deniedPermissionClosesTheBabyScreen() {
        app.setAppMode(1);
        BabyActivity activity = startActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The second result is -1 (PERMISSION_DENIED), so the screen closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, -1});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventsAreDroppedInTheFirstSecondAndWithinSixSecondsOfTheLast() throws Exception {
        app.setAppMode(1);
        BabyModeManager session = app.babyModeController;
        // A type 1 event in the session's first second is not sent: lastSendTime stays 0.
        session.onMessage(1, new JSONObject());
        assertEquals(0, session.lastSendTime);
        Thread.sleep(1100);
        // After 1.1 s a type 15 event is sent and sets lastSendTime.
        session.onMessage(15, new JSONObject());
        long sent = session.lastSendTime;
        assertTrue(sent > 0);
        Thread.sleep(20);
        session.onMessage(1, new JSONObject());
        // Another event 20 ms later is dropped, so lastSendTime keeps its value.
        assertEquals(sent, session.lastSendTime);
    }

    @Test
    public void recordingFileFromTheParentsIsStoredOnTheBaby() throws Exception {
        List<VoiceCommand> commands = new ArrayList<>();
        VoiceCommand command = new VoiceCommand(7, "Hush", "7.3gpp", parents.localConfig.deviceId, false);
        commands.add(command);
        VoiceCommandManager.getInstance().commands.setValue(commands);
        app.setAppMode(1);
        assertTrue(idle(() -> app.babyModeController.parentsConnected));
        // A type 19 message carries command 7's file as Base64 of three bytes.
        parents.sendRemoteMessage(new JSONObject().put("type", 19).put("command_id", 7)
                .put("file_content", Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP)).toString(), "VOICE_COMMAND_FILE", -1);
        assertTrue(idle(() -> command.fileAvailable));
        // The file is stored as 7.3gpp in the commands directory, three bytes long.
        assertEquals(3, new File(VoiceCommandManager.getInstance().directory, "7.3gpp").length());
    }

    /**
     * Battery optimisation is not ignored here, so turning the switch off opens a warning.
     */
    @Test
    public void turningKeepScreenOnOffAsksFirstWhileBatteryOptimisationIsOn() throws Exception {
        me.localConfig.keepScreenOn = true;
        startSession();
        BabyActivity activity = startActivity();
        activity.findViewById(R.id.settingsImageButton).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SwitchCompat) settings.findViewById(R.id.keepScreenOnSwitch)).setChecked(false);
        assertTrue(ShadowDialog.getLatestDialog() != settings); // the warning
        // Until the warning is answered, the setting and the keep-screen-on flag stay on.
        assertTrue(me.localConfig.keepScreenOn);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
