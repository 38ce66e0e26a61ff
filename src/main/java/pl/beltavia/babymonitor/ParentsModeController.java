/*
 * Runs the parent side of a monitoring session. The constructor starts audio playback, subscribes
 * to ten message types, stores a new session with a start event, starts ParentsModeService and
 * schedules a delayed task, an optional soft-trial reminder and a repeating wake-up alarm.
 * onMessage keeps connectedDevice, the battery and disconnect flags and notifiedBabyName up to
 * date. It posts notifications, saves noise and motion events with their images, and then forwards
 * every message to messageListener. Four Handlers hold the delayed ParentsModeTask runnables, one
 * group per concern. stop() undoes the registrations, tasks, audio, alarm and service that the
 * constructor set up.
 */
package pl.beltavia.babymonitor;

import static pl.beltavia.babymonitor.Utils.now;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import audio.AudioInput;
import app.db.Event;
import app.db.SessionRecord;
import app.db.SessionRepository;
import pl.beltavia.petmonitor.R;

/**
 * One instance stands for one session. The constructor acquires listeners, a service and an alarm,
 * and only stop() releases them.
 */
public final class ParentsModeController implements JsonMessageListener {
    /**
     * Each no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a Looper thread. Every delayed task below runs on that thread.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Keeping separate Handlers lets removeCallbacksAndMessages(null) cancel one group of pending
     * tasks without touching the others.
     */
    public final Handler softTrialHandler = new Handler();
    public final Handler disconnectHandler = new Handler();
    public final Handler audioHandler = new Handler();
    /**
     * The row id returned by insertSession; every event this controller stores carries it.
     */
    public final long sessionId;
    /**
     * Holds the last error_code from a type 11 message, or 0 when the message has none.
     */
    public int errorCode = 0;
    public MediaPlayer alarmPlayer;
    /**
     * lowBatteryNotified and chargingNotified keep battery alerts to one each until charging
     * resumes and resets them.
     */
    public boolean lowBatteryNotified = false;
    public boolean chargingNotified = false;
    /**
     * Set when the disconnect alert is shown, and cleared with notification 12 on the next new
     * connection.
     */
    public boolean disconnectNotified = false;
    public PendingIntent alarmPendingIntent;
    public ConnectedDevice connectedDevice;
    public AudioInput talkInput;
    public JsonMessageListener messageListener;
    public long lastNoiseTime = 0;
    public long lastMotionTime = 0;
    public long startTime = 0;
    public long disconnectTime = 0;
    /**
     * -1 means listening is off; otherwise it holds the now() time when setListening(true) was
     * last called.
     */
    public long audioOnTime = -1;
    /**
     * Starts at 0 and becomes 1 in startSoftTrial; isSoftTrialMessageBlocked reads it to decide
     * whether alerts are suppressed.
     */
    public int softTrialState = 0;
    public AudioPlayback audioOutput;
    public final SessionRepository eventRepository;
    /**
     * The baby name shown in the ongoing notification. It is null before the first connected
     * notification and after a disconnect alert, and either case forces a redraw later.
     */
    public String notifiedBabyName;

    public ParentsModeController() {
        // When start() fails, audioOutput stays null, and setAudioEnabled then returns before
        // making any native call.
        audioOutput = new AudioPlayback();
        if (!audioOutput.start()) {
            BabyMonitorLib.log(Log.ERROR, "ParentsMode", "Failed to create audioOutput!");
            audioOutput = null;
        }
        // With checkAutoEnabled false, muted is set straight from the saved enableAudio value.
        setAudioEnabled(BabyMonitorApp.getLocalConfig().enableAudio, false);
        startTime = now();
        // These ten types must match the array in stop(), or a listener stays registered after the
        // session ends.
        MessageDispatcher.addListener(5, this);
        MessageDispatcher.addListener(1, this);
        MessageDispatcher.addListener(15, this);
        MessageDispatcher.addListener(4, this);
        MessageDispatcher.addListener(3, this);
        MessageDispatcher.addListener(11, this);
        MessageDispatcher.addListener(2, this);
        MessageDispatcher.addListener(16, this);
        MessageDispatcher.addListener(18, this);
        MessageDispatcher.addListener(19, this);

        // The session row is inserted before the start event, because the event needs the new
        // sessionId.
        eventRepository = SessionRepository.getDatabase(BabyMonitorApp.instance);
        sessionId = eventRepository.insertSession(new SessionRecord(false, startTime));
        eventRepository.insertEvent(new Event(sessionId, startTime));
        BabyMonitorLib.log(Log.DEBUG, "ParentsMode", "Session ID: " + sessionId);
        Context serviceContext = BabyMonitorApp.getAppContext();
        Intent serviceIntent = new Intent(serviceContext, ParentsModeService.class);
        // From API 26, a service that must keep running is started as a foreground service; older
        // versions use a plain startService.
        if (Build.VERSION.SDK_INT >= 26) {
            androidx.core.content.ContextCompat.startForegroundService(serviceContext, serviceIntent);
        } else {
            serviceContext.startService(serviceIntent);
        }
        // Runs the code 2 ParentsModeTask one second after construction on mainHandler, which
        // stop() clears.
        mainHandler.postDelayed(new ParentsModeTask(this, 2), 1000);
        final LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
        if (localConfig.isSoftTrial()) {
            // The reminder delay comes from the local config.
            startSoftTrial(localConfig.getSoftTrialReminderMs());
        }
        Context alarmContext = BabyMonitorApp.getAppContext();
        AlarmManager alarmManager = (AlarmManager) alarmContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(alarmContext, AlarmBroadcastReceiver.class);
        alarmIntent.putExtra("ALARM_ID", 1);
        // Request code 1 (the alarm id) keeps this PendingIntent apart from the daily clean-up's
        // (code 0), as extras do not tell them apart. FLAG_IMMUTABLE is required from API 31.
        alarmPendingIntent = PendingIntent.getBroadcast(alarmContext, 1, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device. The first delivery is about fifteen minutes from now and
        // later ones about every half hour, batched inexactly by the system.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HALF_HOUR, alarmPendingIntent);
    }

    /**
     * Handles each subscribed type in its own branch. Type 16 has no branch and only reaches
     * messageListener, which is called for every type at the end.
     */
    @Override
    public final void onMessage(int messageType, JSONObject json) {
        BabyMonitorLib.log(Log.DEBUG, "ParentsMode", "onMessage: " + messageType + ", data: " + MessageDispatcher.truncate(json.toString()));
        final Context appContext = BabyMonitorApp.getAppContext();
        // Defaults to the empty string, which the disconnect branch uses as the signal to take the
        // name from connectedDevice.
        String deviceName = json.optString("device_name", "");
        final LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
        if (messageType == 11) {
            // error
            errorCode = json.optInt("error_code", 0);
        } else if (messageType == 2) {
            // shared config updated
            if (connectedDevice == null) {
                BabyMonitorLib.log(Log.ERROR, "ParentsMode", "onMessage: MESSAGE_TYPE_SHARED_CONFIG_UPDATED: connectedDevice is null!");
            } else {
                // The notification is redrawn only when the new baby name differs from
                // notifiedBabyName. equals(null) is false, so a null notifiedBabyName always
                // causes a redraw.
                connectedDevice.sharedConfig = BabyMonitorLib.getSharedConfig(false);
                if (!connectedDevice.sharedConfig.babyName.equals(notifiedBabyName)) {
                    updateNotification();
                }
            }
        } else if (messageType == 3) {
            // peer connected
            updateConnectedDevice();
            if (connectedDevice == null) {
                BabyMonitorLib.log(Log.ERROR, "ParentsMode", "onMessage: Got PEER_CONNECTED but getConnectedDevice returned NULL!");
            }
            if (connectedDevice != null) {
                // Any pending connect task is dropped first, so only one code 0 task is pending,
                // five seconds after the latest connect.
                disconnectHandler.removeCallbacksAndMessages(null);
                disconnectHandler.postDelayed(new ParentsModeTask(this, 0), 5000);
            }
        } else if (messageType == 4) {
            // peer disconnected
            disconnectTime = now();
            // duration stays 0, and is left out of analytics, unless the message had no
            // device_name and a device was connected. Example: connectionTime 1000 and
            // disconnectTime 61000 give 60000 ms, logged as 60.
            long duration = 0;
            if (deviceName.isEmpty() && connectedDevice != null) {
                deviceName = connectedDevice.deviceName;
                duration = disconnectTime - connectedDevice.connectionTime;
            }
            connectedDevice = null;
            // Shows notification 12 at most once until updateConnectedDevice sees a new connection
            // and clears the flag.
            if (!disconnectNotified) {
                disconnectNotified = true;
                // Prefers the name last shown in the ongoing notification, because connectedDevice
                // is already null here and getBabyName falls back to deviceName.
                String babyName = (notifiedBabyName != null && !notifiedBabyName.isEmpty()) ? notifiedBabyName : getBabyName(deviceName);
                int notificationId = 12;
                ConfirmDialogHelper.showNotification(appContext, "LOW_POWER_NOTIFICATION_CHANNEL_ID_1", notificationId,
                        appContext.getString(R.string.disconnected_notification_title, babyName),
                        appContext.getString(R.string.disconnected_notification_content),
                        NotificationManager.IMPORTANCE_HIGH, null);
                // Clearing the name makes the next connected updateNotification redraw even if the
                // name is unchanged.
                notifiedBabyName = null;
            }
            // connectedDevice is null by now, so this shows the disconnected content.
            updateNotification();
            JSONObject properties = new JSONObject();
            try {
                properties.put("device_id", json.optInt("device_id", -1));
                // The incoming key is local_connected; the analytics key is local_connection.
                properties.put("local_connection", json.optBoolean("local_connected"));
                properties.put("resource_id", json.optInt("resource_id"));
                properties.put("disconnect_reason", json.optString("disconnect_reason", ""));
                properties.put("disconnect_count", json.optInt("disconnect_count"));
                // Integer division turns milliseconds into whole seconds; for example, 1999 ms is
                // logged as 1.
                if (duration > 0)
                    properties.put("duration", duration / 1000);
            } catch (JSONException e) {
                BabyMonitorLib.log(Log.ERROR, "ParentsMode",
                        ErrorLog.startMessage(e, "onMessage: properties json error").append(e.getMessage()).toString());
            }

            analytics.Analytics.getInstance().logEvent("PARENTS_MODE_DISCONNECTED", properties);
            // Cancels the connect task in case the peer drops within five seconds of connecting.
            disconnectHandler.removeCallbacksAndMessages(null);
        } else if (messageType == 1) {
            // noise detected
            if (!localConfig.isSoftTrialMessageBlocked(softTrialState)) {
                if (connectedDevice == null) {
                    BabyMonitorLib.log(Log.ERROR, "ParentsMode", "onMessage: Got MESSAGE_TYPE_NOISE_DETECTED but connectedDevice is NULL!");
                } else {
                    // A message without a timestamp falls back to now().
                    long timestamp = json.optLong("timestamp", now());
                    String imageBase64 = json.optString("image", "");
                    // An empty image string means no image. Base64.decode throws
                    // IllegalArgumentException on malformed input, and that exception escapes
                    // onMessage.
                    byte[] imageData = !imageBase64.isEmpty() ? Base64.decode(imageBase64, Base64.DEFAULT) : null;
                    boolean hasRecordingData = json.optBoolean("recording", false);
                    String babyName = getBabyName(deviceName);
                    // Reusing id 10 replaces the previous noise alert instead of stacking a new
                    // one.
                    ConfirmDialogHelper.showNotification(appContext, "NOISE_NOTIFICATION_CHANNEL_ID_2", 10,
                            appContext.getString(R.string.noise_notification_title, babyName),
                            appContext.getString(R.string.noise_notification_content),
                            NotificationManager.IMPORTANCE_HIGH, imageData);
                    // The image is saved under the same device id and timestamp as the event, and
                    // the event's image flag records whether it was saved.
                    if (imageData != null)
                        EventArchive.getInstance().saveImage(connectedDevice.deviceId, timestamp, imageData);
                    // Type 3 marks noise; the motion branch stores type 4.
                    int type = 3;
                    Event event = new Event(sessionId, type, timestamp, connectedDevice.deviceId, imageData != null, hasRecordingData);
                    eventRepository.insertEvent(event);
                    lastNoiseTime = now();
                    if (localConfig.audioOnNoise)
                        setListening(true);
                    if (localConfig.alarmOnNoise) {
                        // The old player is released before a new one is created.
                        // MediaPlayer.create returns null on failure, hence the second null check.
                        if (alarmPlayer != null)
                            alarmPlayer.release();
                        alarmPlayer = MediaPlayer.create(BabyMonitorApp.getAppContext(), R.raw.alarm);
                        if (alarmPlayer != null) alarmPlayer.start();
                    }
                }
            }
        } else if (messageType == 15) {
            // motion detected
            if (!localConfig.isSoftTrialMessageBlocked(softTrialState)) {
                if (connectedDevice == null) {
                    BabyMonitorLib.log(Log.ERROR, "ParentsMode", "onMessage: Got MESSAGE_TYPE_MOTION_DETECTED but connectedDevice is NULL!");
                } else {
                    long timestamp = json.optLong("timestamp", now());
                    String imageBase64 = json.optString("image", "");
                    byte[] imageData = !imageBase64.isEmpty() ? Base64.decode(imageBase64, Base64.DEFAULT) : null;
                    boolean hasRecordingData = json.optBoolean("recording", false);
                    String babyName = getBabyName(deviceName);
                    // Motion uses id 14, so it does not replace the noise alert; it shares the
                    // noise content text and the audioOnNoise and alarmOnNoise settings.
                    ConfirmDialogHelper.showNotification(appContext, "NOISE_NOTIFICATION_CHANNEL_ID_2", 14,
                            appContext.getString(R.string.motion_notification_title, babyName),
                            appContext.getString(R.string.noise_notification_content),
                            NotificationManager.IMPORTANCE_HIGH, imageData);
                    if (imageData != null)
                        EventArchive.getInstance().saveImage(connectedDevice.deviceId, timestamp, imageData);
                    Event event = new Event(sessionId, 4, timestamp, connectedDevice.deviceId, imageData != null, hasRecordingData);
                    eventRepository.insertEvent(event);
                    lastMotionTime = now();
                    if (localConfig.audioOnNoise)
                        setListening(true);
                    if (localConfig.alarmOnNoise) {
                        if (alarmPlayer != null)
                            alarmPlayer.release();
                        alarmPlayer = MediaPlayer.create(BabyMonitorApp.getAppContext(), R.raw.alarm);
                        if (alarmPlayer != null) alarmPlayer.start();
                    }
                }
            }
        } else if (messageType == 5) {
            // low power
            if (!localConfig.isSoftTrialMessageBlocked(softTrialState)) {
                int batteryLevel;
                String LOW_POWER_NOTIFICATION_CHANNEL_ID_1;
                int notificationId;
                String notificationTitle;
                if (connectedDevice == null) {
                    BabyMonitorLib.log(Log.ERROR, "ParentsMode", "onMessage: MESSAGE_TYPE_LOW_POWER: connectedDevice is null!");
                } else {
                    // The previous level and charging state are captured before being overwritten,
                    // so that the alerts below react only to transitions.
                    int oldBatteryLevel = connectedDevice.batteryLevel;
                    boolean batteryCharging = connectedDevice.batteryCharging;
                    connectedDevice.batteryLevel = json.optInt("level", 0);
                    connectedDevice.batteryCharging = json.optBoolean("charging", false);
                    // Fires only when the level crosses from above 20 to 20 or below while not
                    // charging. For example, 25 to 18 alerts once; a later drop from 18 to 15 does
                    // not.
                    if (oldBatteryLevel > 20 && connectedDevice.batteryLevel <= 20 && !connectedDevice.batteryCharging && !lowBatteryNotified) {
                        batteryLevel = connectedDevice.batteryLevel;
                        LOW_POWER_NOTIFICATION_CHANNEL_ID_1 = "LOW_POWER_NOTIFICATION_CHANNEL_ID_1";
                        notificationId = 11;
                        notificationTitle = getBabyName(deviceName);
                        notificationTitle = connectedDevice.batteryCharging ?
                                appContext.getString(R.string.battery_charging_notification_title, notificationTitle) :
                                appContext.getString(R.string.battery_not_charging_notification_title, notificationTitle);

                        ConfirmDialogHelper.showNotification(appContext, LOW_POWER_NOTIFICATION_CHANNEL_ID_1, notificationId, notificationTitle,
                                appContext.getString(R.string.battery_notification_content, batteryLevel),
                                NotificationManager.IMPORTANCE_HIGH, null);

                        lowBatteryNotified = true;
                        // Setting chargingNotified as well stops the unplug alert below from
                        // firing on the same message.
                        chargingNotified = true;
                    }
                    // Fires when charging changes from true to false, unless an alert has already
                    // been shown since charging last resumed.
                    if (batteryCharging && !connectedDevice.batteryCharging && !chargingNotified) {
                        batteryLevel = connectedDevice.batteryLevel;
                        LOW_POWER_NOTIFICATION_CHANNEL_ID_1 = "LOW_POWER_NOTIFICATION_CHANNEL_ID_1";
                        notificationId = 11;
                        notificationTitle = getBabyName(deviceName);
                        notificationTitle = connectedDevice.batteryCharging ?
                                appContext.getString(R.string.battery_charging_notification_title, notificationTitle) :
                                appContext.getString(R.string.battery_not_charging_notification_title, notificationTitle);

                        ConfirmDialogHelper.showNotification(appContext, LOW_POWER_NOTIFICATION_CHANNEL_ID_1, notificationId, notificationTitle,
                                appContext.getString(R.string.battery_notification_content, batteryLevel),
                                NotificationManager.IMPORTANCE_HIGH, null);
                        chargingNotified = true;
                    }
                    // Once charging resumes, both flags reset and notification 11 is cancelled,
                    // which re-arms both alerts for the next drop or unplug.
                    if (connectedDevice.batteryCharging && (chargingNotified || lowBatteryNotified)) {
                        chargingNotified = false;
                        lowBatteryNotified = false;
                        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(11);
                    }
                }
            }
        } else if (messageType == 18) {
            // Types 18 and 19 are handed whole to VoiceCommandManager.
            VoiceCommandManager.getInstance().sendMissingRecordings(json);
        } else if (messageType == 19) {
            VoiceCommandManager.getInstance().storeMissingRecording(json);
        }
        if (messageListener != null)
            messageListener.onMessage(messageType, json);
    }

    /**
     * Returns the shared-config baby name when it is non-empty, and otherwise the given device
     * name, which may itself be empty.
     */
    public final String getBabyName(String deviceName) {
        String babyName = connectedDevice != null && connectedDevice.sharedConfig != null ? connectedDevice.sharedConfig.babyName : null;
        return babyName != null && !babyName.isEmpty() ? babyName : deviceName;
    }

    /**
     * Refreshes connectedDevice from the library. A lost connection cancels pending connect tasks;
     * a new connection cancels the disconnect alert and logs analytics.
     */
    public final void updateConnectedDevice() {
        boolean wasConnected = connectedDevice != null;
        connectedDevice = BabyMonitorLib.getConnectedDevice();
        if (connectedDevice == null) {
            if (wasConnected)
                disconnectHandler.removeCallbacksAndMessages(null);
            return;
        }
        // The device's premium expiry is copied only when it is later than now() and this phone is
        // not already premium.
        if (connectedDevice.premiumExpire > now()) {
            LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
            if (!localConfig.isPremium()) {
                localConfig.premiumExpire = connectedDevice.premiumExpire;
                // sendToAmplitude runs before the updated config is passed to the native layer.
                localConfig.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(localConfig);
            }
        }
        connectedDevice.sharedConfig = BabyMonitorLib.getSharedConfig(false);
        Context appContext = BabyMonitorApp.getAppContext();

        // Redraws on a new connection, or when the shared baby name differs from the one shown.
        if (!wasConnected || notifiedBabyName == null || !notifiedBabyName.equals(connectedDevice.sharedConfig.babyName)) {
            updateNotification();
        }
        // A device that was already connected stops here, so the reset and the analytics event run
        // once per connection.
        if (wasConnected)
            return;
        disconnectTime = 0;

        if (disconnectNotified) {
            disconnectNotified = false;
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(12);
        }

        JSONObject connectedProperties = new JSONObject();
        try {
            connectedProperties.put("device_id", connectedDevice.deviceId);
            connectedProperties.put("local_connection", connectedDevice.localConnection);
            connectedProperties.put("resource_id", connectedDevice.resourceId);
            LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
            connectedProperties.put("test_soft_trial_variant", localConfig.testSoftTrialVariant);
            connectedProperties.put("test_soft_trial_param", localConfig.testSoftTrialParam);
            connectedProperties.put("test_sd_hd_variant", localConfig.testSdHdVariant);
        } catch (JSONException e) {
            BabyMonitorLib.log(Log.ERROR, "ParentsMode",
                    ErrorLog.startMessage(e, "onMessage: properties json error").append(e.getMessage()).toString());
        }

        analytics.Analytics.getInstance().logEvent("PARENTS_MODE_CONNECTED", connectedProperties);
    }

    /**
     * Calling this with the current state does nothing. A failed start leaves talkInput null, so a
     * later call with true tries again.
     */
    public final void setTalking(boolean talking) {
        if (talking && talkInput == null) {
            talkInput = new AudioInput(18);
            if (talkInput.start()) {
                // Encoded microphone frames are delivered through PurchaseCallbackHandler with
                // code 12 and this controller.
                talkInput.encodedFrameListener = new PurchaseCallbackHandler(12, this);
            } else {
                talkInput = null;
            }
        }
        if (!talking && talkInput != null) {
            talkInput.stop();
            talkInput = null;
        }
    }

    /**
     * Each call cancels the pending code 3 task. Listening again, for example after a second
     * noise, restarts the five-second delay from the new audioOnTime.
     */
    public final void setListening(boolean listening) {
        setAudioEnabled(listening, true);
        audioHandler.removeCallbacksAndMessages(null);
        if (!listening) {
            audioOnTime = -1;
        } else {
            audioOnTime = now();
            audioHandler.postDelayed(new ParentsModeTask(this, 3), 5 * 1000);
        }
    }

    /**
     * Sets state 1 and replaces any earlier reminder with a code 1 task after the given delay.
     */
    public final void startSoftTrial(int remainderDelayMs) {
        BabyMonitorLib.log(Log.DEBUG, "ParentsMode", "Soft trial state = " + (softTrialState = 1));
        BabyMonitorLib.log(Log.DEBUG, "ParentsMode", "Soft trial remainder pending...");
        softTrialHandler.removeCallbacksAndMessages(null);
        softTrialHandler.postDelayed(new ParentsModeTask(this, 1), remainderDelayMs);
    }

    /**
     * Ends this session: message listeners, pending tasks, talking, alarm sound, audio playback,
     * the keep-alive alarm and ParentsModeService.
     */
    public final void stop() {
        // These must be the same ten types the constructor registered.
        for (int type : new int[]{5, 1, 15, 4, 3, 11, 2, 16, 18, 19})
            MessageDispatcher.removeListener(type, this);
        messageListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        softTrialHandler.removeCallbacksAndMessages(null);
        disconnectHandler.removeCallbacksAndMessages(null);
        audioHandler.removeCallbacksAndMessages(null);
        setTalking(false);
        if (alarmPlayer != null)
            alarmPlayer.release();
        alarmPlayer = null;
        if (audioOutput != null)
            audioOutput.stop();
        audioOutput = null;
        Context context = BabyMonitorApp.getAppContext();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmPendingIntent);
        context.stopService(new Intent(context, ParentsModeService.class));
    }

    /**
     * Stops playback but keeps the player; it is released on the next alarm or in stop().
     */
    public final void stopAlarmSound() {
        if (alarmPlayer != null && alarmPlayer.isPlaying())
            alarmPlayer.stop();
    }

    public final void setAudioEnabled(boolean enabled, boolean checkAutoEnabled) {
        if (audioOutput == null)
            return;
        // When checkAutoEnabled is true and audio is being turned off while enableAudio is on,
        // muted is left as it is. The native call is made in every case.
        if (!checkAutoEnabled || enabled || !BabyMonitorApp.getLocalConfig().enableAudio)
            audioOutput.muted = !enabled;
        // With checkAutoEnabled false, or when enabling, muted always follows enabled.
        BabyMonitorLib.parentAudioEnable(enabled, checkAutoEnabled);
    }

    /**
     * Notification id 2 is the low-importance ongoing notice. Without a device it shows the
     * disconnected text; with a device it appends the baby name after a space, and an empty name
     * leaves only the space.
     */
    public final void updateNotification() {
        Context appContext = BabyMonitorApp.getAppContext();
        if (connectedDevice == null) {
            ConfirmDialogHelper.showNotification(appContext, "PARENTS_CHANNEL_ID_1", 2,
                    appContext.getString(R.string.parents_mode_service_notification),
                    appContext.getString(R.string.parents_mode_service_notification_disconnected_content),
                    NotificationManager.IMPORTANCE_LOW, null);
        } else {
            String notificationTitle = appContext.getString(R.string.parents_mode_service_notification);
            notificationTitle += " " + ((!connectedDevice.sharedConfig.babyName.isEmpty()) ? connectedDevice.sharedConfig.babyName : "");
            String notificationContent = appContext.getString(R.string.parents_mode_service_notification_connected_content, connectedDevice.deviceName);
            ConfirmDialogHelper.showNotification(appContext, "PARENTS_CHANNEL_ID_1", 2,
                    notificationTitle, notificationContent,
                    NotificationManager.IMPORTANCE_LOW, null);
            // Records the name just shown, which onMessage and updateConnectedDevice compare
            // against to skip redundant redraws.
            notifiedBabyName = connectedDevice.sharedConfig.babyName;
        }
    }
}
