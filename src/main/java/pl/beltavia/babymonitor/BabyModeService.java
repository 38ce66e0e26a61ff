/*
 * Foreground service for baby mode that carries a notification naming the baby. onCreate creates
 * the notification channel and goes foreground with notification id 1, declaring camera and
 * microphone use from API 30 on. updateNotificationText later reposts id 1 on the same channel
 * with new text. onStartCommand returns START_STICKY, so the system may recreate the service after
 * killing it.
 */
package pl.beltavia.babymonitor;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import pl.beltavia.petmonitor.R;

public class BabyModeService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        BabyMonitorLib.log(android.util.Log.DEBUG, "BabyModeService", "onCreate");
        // This channel id must match the one in updateNotificationText for the repost to reach the
        // same channel.
        String channelId = "BABY_CHANNEL_ID_5";
        String name = getString(R.string.baby_mode_service_channel);
        ConfirmDialogHelper.createNotificationChannel(channelId, name, null, 2, false, false, false);
        String message = getString(R.string.baby_mode_service_notification) + " " + BabyMonitorApp.getSharedConfig().babyName;

        Notification notification = ConfirmDialogHelper.buildNotification(this, channelId, message, BabyMonitorApp.getLocalConfig().deviceName, 2, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(1, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BabyMonitorLib.log(android.util.Log.DEBUG, "BabyModeService", "onDestroy() " + this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    public static void updateNotificationText(String text) {
        Context context = BabyMonitorApp.getAppContext();
        String channelId = "BABY_CHANNEL_ID_5";
        // The text is appended after the same base string used in onCreate, and the device name is
        // passed as before.
        String message = context.getString(R.string.baby_mode_service_notification) + " " + text;

        ConfirmDialogHelper.showNotification(context, channelId, 1, message, BabyMonitorApp.getLocalConfig().deviceName, 2, null);
    }
}
