/*
 * Handles clicks on the do-not-disturb screen: kind 0 opens the system page for granting
 * notification policy access when it is not yet granted, and any other kind closes the screen with
 * a cancelled result.
 */
package pl.beltavia.babymonitor;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

public final class DndSettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final DoNotDisturbActivity activity;

    public DndSettingsClickListener(DoNotDisturbActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                // The access check exists from Android 6.0 (API 23); on older versions, or with
                // access already granted, the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    // If no activity can handle the settings intent, the error is logged and the
                    // click is ignored.
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        BabyMonitorLib.log(Log.ERROR, "DoNotDisturbActivity", "No activity: " + e.toString());
                        return;
                    }
                }
                return;
            default:
                // The caller sees a cancelled result.
                activity.setResult(android.app.Activity.RESULT_CANCELED);
                activity.finish();
                return;
        }
    }
}
