/*
 * Runs one of four jobs for a ParentsModeController, chosen by kind: requests missing archive
 * events, starts the soft trial reminder, polls for the connected device, or turns audio off. Kind
 * 2 reposts itself on the controller's main handler every second, so it repeats until removed from
 * that handler; the other kinds run once per post.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.util.Log;

import pl.beltavia.petmonitor.R;

public final class ParentsModeTask implements Runnable {

    public final int kind;
    public final ParentsModeController owner;

    public ParentsModeTask(ParentsModeController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Request missing events from the archive.
                if (owner.connectedDevice != null) {
                    // Session id, device id and start time are read here on the calling thread and
                    // handed to EventsFetchTask, which runs on its own new thread.
                    EventArchive archive = EventArchive.getInstance();
                    long sessionId = owner.sessionId;
                    int deviceId = owner.connectedDevice.deviceId;
                    long startTime = owner.startTime;
                    BabyMonitorLib.log(Log.DEBUG, "Archive", "requestMissingSessionEvents: sessionId: " + sessionId);
                    new Thread(new EventsFetchTask(archive, startTime, sessionId, deviceId)).start();
                } else {
                    BabyMonitorLib.log(Log.ERROR, "ParentsMode", "onMessage: MESSAGE_TYPE_PEER_CONNECTED: connectedDevice is null!");
                }
                break;
            }
            case 1: {
                LocalConfig config = BabyMonitorApp.getLocalConfig();

                // Acts only when the config is in soft trial and the controller's softTrialState
                // is not 2; any other case is logged as an unexpected message.
                if (config.isSoftTrial() && owner.softTrialState != 2) {
                    owner.startSoftTrial(config.getSoftTrialReminderMs());
                    Context appContext = BabyMonitorApp.getAppContext();
                    // The lock setting picks the notification text: the trial-expired content when
                    // locked, the unlock content otherwise.
                    boolean shouldLock = config.isSoftTrialLockNotification();
                    ConfirmDialogHelper.showNotification(appContext, "NOISE_NOTIFICATION_CHANNEL_ID_2",
                            13,
                            appContext.getString(R.string.trial_expired_notification_title),
                            appContext.getString(shouldLock ? R.string.trial_expired_notification_content : R.string.trial_expired_notification_unlock_content),
                            4, null);
                } else {
                    BabyMonitorLib.log(Log.ERROR, "ParentsMode", "Soft trial expired message unexpected");
                }
                break;
            }
            case 2: {
                if (owner.connectedDevice == null) {
                    owner.updateConnectedDevice();
                    if (owner.connectedDevice != null) {
                        // The connected device was not found at first, connection event intercepted here.
                        BabyMonitorLib.log(Log.DEBUG, "ParentsMode", "Connected (by polling)");
                    }
                }

                // Posted again even after the device is found, so polling keeps running until the
                // handler callback is removed.
                owner.mainHandler.postDelayed(this, 1000L);

                break;
            }
            default: {

                // Every kind other than 0 to 2 lands here and also clears audioOnTime.
                owner.setAudioEnabled(false, true);
                owner.audioOnTime = -1L;
                break;
            }
        }
    }
}
