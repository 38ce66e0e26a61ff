/*
 * Runs the baby-side monitoring session. The constructor records a session and a start event in
 * the database, then opens the camera and audio input only when both the camera and microphone
 * permissions are granted. It also silences the ringer when allowed, registers for thirteen
 * message types and starts the foreground service. After that, onMessage handles each incoming
 * message: it reconciles appliedConfig with storedConfig, tracks whether parents are present and
 * connected, and forwards every message to messageListener. Motion and noise messages go through
 * sendEvent, which rate-limits, may start a recording guarded by recordingLock, and reports the
 * event remotely, locally and by push; destroy undoes the constructor's setup.
 */
package pl.beltavia.babymonitor;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import audio.AudioInput;
import app.db.Event;
import app.db.SessionRecord;
import app.db.SessionRepository;
import androidx.core.content.ContextCompat;
import pl.beltavia.petmonitor.R;

/**
 * Implements JsonMessageListener so MessageDispatcher can deliver the types registered in the
 * constructor to onMessage.
 */
public final class BabyModeManager implements JsonMessageListener {

    /**
     * Created in every case, but opened by setupCamera only when both permissions are granted;
     * sendEvent checks its running flag before recording.
     */
    public InternalCamera2 cameraController;
    /**
     * Shared config as fetched in the constructor; type 2 messages compare it with appliedConfig
     * to find what changed.
     */
    public final SharedConfig storedConfig;
    /**
     * Snapshot of the settings last acted on, replaced at the end of every type 2 message so the
     * next comparison sees only new changes.
     */
    public SharedConfig appliedConfig;
    public AudioInput audioInput;
    /**
     * Null when start failed in the constructor, so destroy checks it before stopping.
     */
    public AudioPlayback audioOutput;
    /**
     * At most one player is kept: each new lullaby, noise or own recording stops the previous
     * player first.
     */
    public LullabyPlayer lullabyPlayer;
    /**
     * -1 means the ringer was never changed; destroy restores the saved mode only otherwise.
     */
    public int savedRingerMode = -1;
    public boolean soundSelected = false;
    public boolean parentsPresent;
    /**
     * Set to 5 when no sound is selected in a type 2 message and when a type 14 message resumes
     * detection.
     */
    public int silenceCountdown = 0;
    public long lastDetectionTime = 0;
    public final SessionRepository sessionRepository;
    /**
     * Row id returned when the session was inserted; the start event and every later event of this
     * run are stored under it.
     */
    public final long sessionId;
    /**
     * Carries the single BatteryCheckTask posted 5000 ms after start; destroy removes it if it has
     * not run yet.
     */
    public final Handler delayHandler = new Handler();
    public BatteryState olderBattery;
    public BatteryState previousBattery;
    /**
     * 0 until a type 11 message supplies error_code (default 0), or a type 12 message sets 429.
     */
    public int errorCode = 0;
    /**
     * Set by type 13 messages and cleared by type 14 messages.
     */
    public boolean soundDetectionPaused = false;
    /**
     * Receives every message after this class has handled it, including types with no case of
     * their own; destroy sets it to null.
     */
    public JsonMessageListener messageListener;
    /**
     * sendEvent drops any event that arrives less than 1000 ms after this time.
     */
    public long startTime = 0;
    /**
     * In this class it is only ever set to true, when a type 17 message successfully started a
     * voice command.
     */
    public boolean commandStarted = false;
    /**
     * Set by type 3 and type 24 messages; sendEvent records video only while it is true.
     */
    public boolean parentsConnected = false;
    /**
     * Holds at most one pending task, posted with argument 2 one hour after the last parent
     * contact.
     */
    public final Handler parentsTimeoutHandler = new Handler();
    /**
     * Holds the task posted 5000 ms after a recording starts; stopRecording removes it.
     */
    public final Handler writerHandler = new Handler();
    /**
     * Guards videoWriter, recordingPath and recordingFileName between sendEvent and stopRecording.
     */
    public final Object recordingLock = new Object();
    public MediaWriter videoWriter;
    /**
     * Temporary file the writer records into; stopRecording moves it to recordingFileName.
     */
    public String recordingPath;
    public String recordingFileName;
    /**
     * Time of the last event that passed the filters; sendEvent needs a 6000 ms gap after it.
     */
    public long lastSendTime = 0;
    /**
     * Set 2000 ms ahead when lightMode changes; motion events that arrive before this time are
     * dropped.
     */
    public long lightChangeTime = 0;

    /**
     * Order matters: the session row must exist before events can reference sessionId, and
     * storedConfig must be set before setupCamera reads it.
     */
    public BabyModeManager() {
        BabyMonitorLib.log(Log.DEBUG, "d0", "Starting Baby Mode");
        startTime = Utils.now();

        // Event database
        sessionRepository = SessionRepository.getDatabase(BabyMonitorApp.instance);
        sessionId = sessionRepository.insertSession(new SessionRecord(true, startTime));
        sessionRepository.insertEvent(new Event(1,
                BabyMonitorApp.getLocalConfig().deviceId, sessionId, startTime));

        previousBattery = new BatteryState(BabyMonitorApp.getAppContext());
        olderBattery = new BatteryState(BabyMonitorApp.getAppContext());

        // Camera
        storedConfig = BabyMonitorApp.getSharedConfig();
        // The camera object exists even without permissions; only setupCamera opens it.
        cameraController = new InternalCamera2(BabyMonitorApp.getAppContext());

        // Audio
        audioInput = new AudioInput(18);
        // Raw frames and encoded frames each get their own listener bound to this manager.
        audioInput.frameListener = new AudioDataListener(this);
        audioInput.encodedFrameListener = new AudioDataListener(this);

        // Start audio input if both permissions are granted
        if (ContextCompat.checkSelfPermission(BabyMonitorApp.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BabyMonitorApp.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            // Initialize Camera
            setupCamera();

            // Initialize AudioInput
            if (!audioInput.start())
                BabyMonitorLib.log(Log.ERROR, "d0", "Failed to create audioInput!");
        }

        // Initialize AudioOutput
        audioOutput = new AudioPlayback();
        // A failed start leaves audioOutput null rather than a half-started player.
        if (!audioOutput.start()) {
            BabyMonitorLib.log(Log.ERROR, "d0", "Failed to create audioOutput!");
            audioOutput = null;
        }

        // Apply initial configuration
        appliedConfig = BabyMonitorApp.getSharedConfig().getCopy();

        // BatteryCheckTask runs once with argument 0, 5000 ms after start.
        delayHandler.postDelayed(new BatteryCheckTask(this,0), 5000);

        // Add network message listeners
        MessageDispatcher.addListener(11, this);
        MessageDispatcher.addListener(12, this);
        MessageDispatcher.addListener(13, this);
        MessageDispatcher.addListener(14, this);
        MessageDispatcher.addListener(2, this);
        MessageDispatcher.addListener(3, this);
        MessageDispatcher.addListener(4, this);
        MessageDispatcher.addListener(15, this);
        MessageDispatcher.addListener(1, this);
        MessageDispatcher.addListener(17, this);
        MessageDispatcher.addListener(18, this);
        MessageDispatcher.addListener(19, this);
        MessageDispatcher.addListener(24, this);

        // Set ringer mode to silent
        if (hasNotificationPolicyAccess()) {
            Context context = BabyMonitorApp.getAppContext();
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The current mode is saved before it is changed, so destroy can put it back.
            savedRingerMode = manager.getRingerMode();
            manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }

        // Start keep disk space
        if (BabyMonitorApp.getSharedConfig().videoRecording) {
            EventArchive.getInstance().keepFreeSpace();
        }

        // Start foreground service
        Context context = BabyMonitorApp.getAppContext();
        Intent intent = new Intent(context, BabyModeService.class);
        // From API 26 the service is started with startForegroundService, so it must then move to
        // the foreground; older versions start it plainly.
        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Below API 23 there is no notification policy, so true is returned; from 23 both the user's
     * grant via NotificationManager and the ACCESS_NOTIFICATION_POLICY permission must hold.
     */
    public static boolean hasNotificationPolicyAccess() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Context context = BabyMonitorApp.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Sets the torch before opening: lightMode 3 turns it on, any other mode turns it off. The
     * camera then opens with the stored id and size.
     */
    public final void setupCamera() {
        cameraController.setFlashlight(BabyMonitorApp.getAppContext(),
                storedConfig.lightMode == 3);
        cameraController.open(storedConfig.internalCameraId, storedConfig.cameraWidth, storedConfig.cameraHeight, 1);
    }

    @Override
    public final void onMessage(int type, JSONObject message) {
        // The logged payload is shortened by MessageDispatcher.truncate, so large messages such as
        // images do not fill the log.
        BabyMonitorLib.log(Log.DEBUG, "d0", "onMessage: " + type + ", data: " +
                MessageDispatcher.truncate(message.toString()));

        switch (type) {
            case 24:
                parentsConnected = true;
                // Any parent contact restarts a one-hour timer (1000 * 60 * 60 = 3,600,000 ms).
                // Clearing parentsTimeoutHandler first keeps only one timeout queued.
                parentsTimeoutHandler.removeCallbacksAndMessages(null);
                parentsTimeoutHandler.postDelayed(new BatteryCheckTask(this,2), 1000 * 60 * 60);
                break;
            // Config update: each block compares appliedConfig (old) with storedConfig (new) and
            // acts only on differences or on a selected sound with no player yet.
            case 2:
                // Check if playLullaby changed
                if (appliedConfig.playLullaby != storedConfig.playLullaby ||
                        (storedConfig.playLullaby && lullabyPlayer == null)) {
                    // Start playing lullaby
                    if (storedConfig.playLullaby) {
                        // Also reached when nothing has played yet: for example, playLullaby true
                        // in both configs with lullabyPlayer null still starts the lullaby.
                        Context context = BabyMonitorApp.getAppContext();
                        if (lullabyPlayer != null) lullabyPlayer.stop();
                        lullabyPlayer = new LullabyPlayer(context, R.raw.lullaby);
                        lullabyPlayer.start();
                    }
                }
                // Check if playNoise changed
                if (appliedConfig.playNoise != storedConfig.playNoise ||
                        (storedConfig.playNoise && lullabyPlayer == null)) {
                    // Blocks run in order, so when more than one fires in the same message, the
                    // later sound stops and replaces the one started before it.
                    if (storedConfig.playNoise) {
                        Context context = BabyMonitorApp.getAppContext();
                        if (lullabyPlayer != null) lullabyPlayer.stop();
                        lullabyPlayer = new LullabyPlayer(context, R.raw.noise);
                        lullabyPlayer.start();
                    }
                }
                // Check if playOwnLullaby changed
                if (appliedConfig.playOwnLullaby != storedConfig.playOwnLullaby ||
                        (storedConfig.playOwnLullaby != 0 && lullabyPlayer == null)) {
                    // playOwnLullaby holds a voice command id, with 0 meaning none; the recording
                    // plays only if the command exists and its file is present, otherwise the
                    // current player is left as is.
                    if (storedConfig.playOwnLullaby != 0L) {
                        VoiceCommand command = VoiceCommandManager.getInstance().findCommand(storedConfig.playOwnLullaby);
                        if (command != null) {
                            String dir = VoiceCommandManager.getInstance().directory;
                            File file = new File(dir, command.fileName);
                            if (file.exists()) {
                                Context context = BabyMonitorApp.getAppContext();
                                if (lullabyPlayer != null) lullabyPlayer.stop();
                                lullabyPlayer = new LullabyPlayer(context, file.getPath());
                                lullabyPlayer.start();
                            }
                        }
                    }
                }
                // Stop lullaby player if no sound can be played
                if (!storedConfig.playLullaby && !storedConfig.playNoise && storedConfig.playOwnLullaby == 0) {
                    // Only a playing player is stopped; the reference is kept, so afterwards a
                    // sound starts again only through a changed flag.
                    if (lullabyPlayer != null) {
                        MediaPlayer player = lullabyPlayer.currentPlayer;
                        if (player != null && player.isPlaying()) {
                            lullabyPlayer.stop();
                        }
                    }
                }
                // Remember whether any sound is selected
                soundSelected = storedConfig.playLullaby || storedConfig.playNoise
                        || storedConfig.playOwnLullaby != 0;
                if (!soundSelected)
                    silenceCountdown = 5;
                // Baby name changed -> update notification with text
                if (!appliedConfig.babyName.equals(storedConfig.babyName)) {
                    BabyModeService.updateNotificationText(storedConfig.babyName);
                }
                // Limit archive size if video recording was set
                if (storedConfig.videoRecording) {
                    EventArchive.getInstance().keepFreeSpace();
                }
                // Set torch on/off
                if (appliedConfig.lightMode != storedConfig.lightMode) {
                    // The torch is touched only when the mode moves into or out of 3; for example,
                    // 1 to 2 leaves it alone but still delays motion events.
                    if (appliedConfig.lightMode == 3 ||
                            storedConfig.lightMode == 3) {
                        Context context = BabyMonitorApp.getAppContext();
                        boolean enabled = storedConfig.lightMode == 3;
                        cameraController.setFlashlight(context, enabled);
                    }
                    lightChangeTime = Utils.now() + 2000;
                }
                // Must stay last, after every comparison above has read the old values.
                appliedConfig = storedConfig.getCopy();
                break;

            case 15:
                // Motion (stored as event type 4) and noise (event type 3) share sendEvent and its
                // rate limits.
                sendEvent(15, 4, "MOTION_DETECTED", "motion");
                break;
            case 1:
                sendEvent(1, 3, "NOISE_DETECTED", "noise");
                break;
            case 4:
                // Only clears presence; parentsConnected and the one-hour timeout stay as they
                // are.
                parentsPresent = false;
                break;
            case 3: {
                // Send missing voice commands
                VoiceCommandManager manager = VoiceCommandManager.getInstance();
                // Reports the ids of unrecorded commands, and only when there are any.
                // parentsPresent stays true until a type 4 message clears it.
                List<VoiceCommand> commands = (List<VoiceCommand>) manager.commands.getValue();
                JSONArray missing = new JSONArray();
                for (VoiceCommand command : commands) {
                    if (!command.fileAvailable) {
                        missing.put(command.id);
                    }
                }
                if (missing.length() > 0) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("type", 18);
                        result.put("type_name", "VOICE_COMMAND_MISSING");
                        result.put("timestamp", Utils.now());
                        result.put("missing_commands", missing);
                        BabyMonitorLib.sendRemoteMessage(result.toString(), "VOICE_COMMAND_MISSING", -1);
                    } catch (JSONException e) {
                        BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "Prepare VOICE_COMMAND_MISSING failed: " + e);
                    }
                }
                // Restarts the single one-hour timeout in the same way as type 24.
                parentsConnected = true;
                parentsTimeoutHandler.removeCallbacksAndMessages(null);
                parentsTimeoutHandler.postDelayed(new BatteryCheckTask(this,2), 1000 * 60 * 60);
                parentsPresent = true;
                break;
            }
            case 17: {
                // A missing command_id becomes 0 and is looked up like any other id; an unknown id
                // only logs.
                long commandId = message.optLong("command_id", 0);
                VoiceCommandManager manager = VoiceCommandManager.getInstance();
                AudioDataListener listener = new AudioDataListener(this);
                VoiceCommand command = manager.findCommand(commandId);
                boolean result = false;
                if (command == null) {
                    BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "No command: " + commandId);
                } else {
                    result = manager.playCommand(command, listener);
                }
                if (result) {
                    commandStarted = true;
                }
                break;
            }
            // Both recording exchanges are handed whole to VoiceCommandManager.
            case 18: {
                VoiceCommandManager.getInstance().sendMissingRecordings(message);
                break;
            }
            case 19: {
                VoiceCommandManager.getInstance().storeMissingRecording(message);
                break;
            }

            case 11:
                errorCode = message.optInt("error_code", 0);
                break;
            case 12:
                errorCode = 429;
                break;
            case 13:
                soundDetectionPaused = true;
                break;
            case 14:
                soundDetectionPaused = false;
                // Resuming detection also resets silenceCountdown to 5, as a type 2 message does
                // when no sound is selected.
                silenceCountdown = 5;
                break;
            default:
                break;
        }

        // Notify listener
        if (messageListener != null) messageListener.onMessage(type, message);
    }

    /**
     * Handles one detection. After the filters it may start a recording, then sends the remote
     * message, archives the image, stores the event and pushes notifications, in that order; type
     * is the message type and eventType the database event type.
     */
    public final void sendEvent(int type, int eventType, String typeName, String notificationType) {
        long now = Utils.now();

        // Ignore messages while starting and prevent flooding
        if (now - startTime < 1000)
            return;
        // A dropped event does not move lastSendTime; for example, after an event sent at 20,000
        // ms the next one passes only from 26,000 ms.
        if (now - lastSendTime < 6000)
            return;
        // Only motion (type 15) is held back while a light change settles.
        if (now < lightChangeTime && type == 15)
            return;
        // Stamped before the work below, so an event whose send fails still counts toward the 6000
        // ms gap.
        lastSendTime = now;

        // Get camera image
        byte[] jpg = BabyMonitorLib.getLastImageAsJpg();

        // Recordings
        boolean recordingStarted = false;
        // Reads the live shared config, not appliedConfig.
        SharedConfig config = BabyMonitorApp.getSharedConfig();
        if (config.videoRecording) {
            if (cameraController != null && cameraController.running) {
                // A recording needs a running camera, parentsConnected and more than 50 MB free;
                // each failed check only logs, and the event still goes out with recording false.
                if (!parentsConnected) {
                    BabyMonitorLib.log(Log.ERROR, "d0", "startRecording: No parents alive! No recoding");
                } else if (FileUtils.freeSpaceMb(EventArchive.getInstance().archiveDir) <= 50) {
                    BabyMonitorLib.log(Log.ERROR, "d0", "startRecording: No free space! " + FileUtils.freeSpaceMb(EventArchive.getInstance().archiveDir) + " MB");
                } else {
                    // An existing writer means a recording is already running, so no second one is
                    // started.
                    synchronized (recordingLock) {
                        // Start recording
                        if (videoWriter == null) {
                            // The final archive name comes from the device id and time; the writer
                            // fills a temp file that stopRecording moves to this name.
                            recordingFileName = EventArchive.getInstance().getRecordingPath(BabyMonitorApp.getLocalConfig().deviceId, now);
                            recordingPath = EventArchive.getTempPath(recordingFileName);
                            videoWriter = new MediaWriter();
                            // Size and orientation come from the camera's current preview, so the
                            // written frames match it.
                            if (videoWriter.start(recordingPath, cameraController.previewSize.getWidth(),
                                    cameraController.previewSize.getHeight(), cameraController.getDisplayOrientation(), cameraController.state)) {

                                cameraController.startRecording(videoWriter);

                                // The task with argument 1 runs 5000 ms after the recording starts
                                // unless stopRecording removes it first.
                                writerHandler.postDelayed(new BatteryCheckTask(this, 1), 5000);
                                recordingStarted = true;
                            } else {
                                // A writer that fails to start is dropped so a later event can try
                                // again.
                                videoWriter = null;
                            }
                        } else {
                            BabyMonitorLib.log(Log.ERROR, "d0", "startRecording: MediaWriter exists!");
                        }
                    }
                }
            } else {
                BabyMonitorLib.log(Log.ERROR, "d0", "startRecording: Camera is not ready: " + cameraController);
            }
        }

        // Base 64 encode image, if not null
        String image = null;
        if (jpg != null) {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
            image = Base64.encodeToString(jpg, 0, jpg.length, 0);
        }

        // Prepare json message
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("type_name", typeName);
            message.put("timestamp", now);
            message.put("device_name", BabyMonitorApp.getLocalConfig().deviceName);
            // The image key is left out when no frame was captured.
            if (image != null && !image.isEmpty()) message.put("image", image);
            message.put("recording", recordingStarted);
            BabyMonitorLib.sendRemoteMessage(message.toString(), typeName, -1);
        } catch (JSONException e) {
            BabyMonitorLib.log(Log.ERROR, "d0", "Prepare " + typeName + " failed: " + e);
        }

        // Save camera image to the local storage
        if (jpg != null) {
            // Only a captured frame is archived; the database event records whether one existed.
            EventArchive.getInstance().saveImage(BabyMonitorApp.getLocalConfig().deviceId, now, jpg);
        }

        // Save event to database
        sessionRepository.insertEvent(new Event(
                sessionId,
                eventType,
                now,
                BabyMonitorApp.getLocalConfig().deviceId,
                jpg != null,
                recordingStarted));

        // Notify parents by push notifications
        HashMap<String, String> properties = new HashMap<>();
        properties.put("timestamp", Long.toString(now));
        properties.put("recording", recordingStarted ? "true" : "false");
        // Sent to the notification tokens of all paired devices.
        BabyMonitorApi.sendNotification(notificationType, properties,
                PairedDevicesManager.getInstance().getNotificationTokens());
    }

    /**
     * Does nothing when no writer exists. Otherwise it cancels the pending writer task, detaches
     * the writer from the camera, stops it, and only then moves the temp file to its archive name.
     */
    public final void stopRecording() {
        synchronized (recordingLock) {
            if (videoWriter != null) {
                // Stop recording
                writerHandler.removeCallbacksAndMessages(null);
                cameraController.stopRecording();
                videoWriter.stop();
                videoWriter = null;

                FileUtils.move(recordingPath, recordingFileName);
            }
        }
    }

    /** Before a camera switch: ends a running recording (the caller then releases the camera). */
    public final void stop() {
        stopRecording();
    }

    /** Opens the camera again with the current SharedConfig (e.g. after a switch). */
    public final void start() {
        setupCamera();
    }

    /**
     * Ends the session that the constructor started: listeners, timers, recording, camera, audio,
     * lullaby, the ringer mode and the foreground service.
     */
    public final void destroy() {
        BabyMonitorLib.log(Log.DEBUG, "d0", "Stopping Baby Mode");
        // The same thirteen types the constructor registered.
        for (int type : new int[] {11, 12, 13, 14, 2, 3, 4, 15, 1, 17, 18, 19, 24}) {
            MessageDispatcher.removeListener(type, this);
        }
        messageListener = null;
        delayHandler.removeCallbacksAndMessages(null);
        parentsTimeoutHandler.removeCallbacksAndMessages(null);
        // Also removes the pending writerHandler task when a recording is running.
        stopRecording();
        cameraController.release();
        // quitSafely lets messages already due on the camera thread finish before it ends.
        cameraController.handlerThread.quitSafely();
        audioInput.stop();
        if (audioOutput != null) audioOutput.stop();
        if (lullabyPlayer != null) lullabyPlayer.stop();
        Context context = BabyMonitorApp.getAppContext();
        // The ringer is restored only if it was changed and policy access still holds.
        if (savedRingerMode != -1 && hasNotificationPolicyAccess()) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(savedRingerMode);
        }
        context.stopService(new Intent(context, BabyModeService.class));
    }

}
