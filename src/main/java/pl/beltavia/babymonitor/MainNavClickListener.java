/*
 * Handles the main-screen buttons by kind: 0 enters baby mode, 1 parents mode, any other value
 * opens settings. A paired device goes straight to the monitoring activity and an unpaired one to
 * pairing with an analytics event, and the app mode is set on BabyMonitorApp before each of those
 * activities starts.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class MainNavClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainNavClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.activity;
        switch (this.kind) {
            case 0:
                // Baby button; the do-not-disturb check below applies only to a paired device and
                // is skipped once the user chose not to be asked again.
                if (BabyMonitorApp.getLocalConfig().paired) {
                    // Without do-not-disturb access the warning screen comes first; its result starts baby mode
                    if (!BabyModeManager.hasNotificationPolicyAccess() && !BabyMonitorApp.getLocalConfig().doNotDisturbDontAsk) {
                        activity.doNotDisturbLauncher.launch(new Intent(context, DoNotDisturbActivity.class));
                        return;
                    }
                    BabyMonitorApp.instance.setAppMode(1);
                    context.startActivity(new Intent(context, BabyActivity.class));
                    return;
                }
                BabyMonitorApp.instance.setAppMode(3);
                context.startActivity(new Intent(context, BabyPairActivity.class));
                analytics.Analytics.getInstance().logEvent("BABY_PAIR", null);
                return;
            case 1:
                // Parents button: the same paired check, but with modes 2 and 4 and no
                // do-not-disturb step.
                if (BabyMonitorApp.getLocalConfig().paired) {
                    BabyMonitorApp.instance.setAppMode(2);
                    context.startActivity(new Intent(context, ParentsActivity.class));
                    return;
                }
                BabyMonitorApp.instance.setAppMode(4);
                context.startActivity(new Intent(context, ParentsPairActivity.class));
                analytics.Analytics.getInstance().logEvent("PARENTS_PAIR", null);
                return;
            // Any other kind opens settings and logs a SETTINGS event.
            default:
                context.startActivity(new Intent(context, SettingsActivity.class));
                analytics.Analytics.getInstance().logEvent("SETTINGS", null);
                return;
        }
    }
}
