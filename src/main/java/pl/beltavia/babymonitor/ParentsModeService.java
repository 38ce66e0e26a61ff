/*
 * Keeps the app running in parents mode as a foreground service. On creation it makes sure its
 * notification channel exists, builds the persistent notification and promotes itself to the
 * foreground.
 */
package pl.beltavia.babymonitor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import pl.beltavia.petmonitor.R;

/**
 * Foreground service used in Parents mode.
 */
public class ParentsModeService extends Service {

   @Override
   public final IBinder onBind(Intent intent) {
      // Returning null refuses binding, so the service runs only through start requests.
      return null;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      BabyMonitorLib.log(Log.DEBUG, "ParentsModeService", "onCreate");

      // The channel is created before the notification is built, because on newer Android versions
      // a notification needs an existing channel to show.
      ConfirmDialogHelper.createNotificationChannel("PARENTS_CHANNEL_ID_1", getString(R.string.parents_mode_service_channel), null, 2, false, false, false);
      Notification notification = ConfirmDialogHelper.buildNotification(this, "PARENTS_CHANNEL_ID_1", getString(R.string.parents_mode_service_notification), getString(R.string.parents_mode_service_notification_initial_content), 2, null);
      // Called in onCreate so the service enters the foreground promptly; the id 2 names its
      // notification.
      startForeground(2, notification);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      BabyMonitorLib.log(Log.DEBUG, "ParentsModeService", "onDestroy");
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);
      BabyMonitorLib.log(Log.DEBUG, "ParentsModeService", "onStartCommand");
      // Restart this service if it has been killed by system
      return START_STICKY;
   }
}
