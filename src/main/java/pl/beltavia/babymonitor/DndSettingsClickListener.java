package pl.beltavia.babymonitor;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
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
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                // isNotificationPolicyAccessGranted exists only from API 23. Below that, or when
                // access is already granted, the click does nothing.
                if (Build.VERSION.SDK_INT >= 23 && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        BabyMonitorLib.log(6, "DoNotDisturbActivity", "No activity: " + e.toString());
                        return;
                    }
                }
                return;
            default:
                // 0 is Activity.RESULT_CANCELED, so the caller sees a cancelled result.
                activity.setResult(0);
                activity.finish();
                return;
        }
    }
}
