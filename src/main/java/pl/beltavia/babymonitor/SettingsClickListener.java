/*
 * Routes settings-screen clicks by actionId: 1 and 2 set app mode 3 or 4 before opening baby or
 * parent pairing, 0 opens the purchase screen and logs PURCHASE_SHOW, and any other id opens the
 * purchase screen without analytics.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;

public final class SettingsClickListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final int actionId;

    public SettingsClickListener(SettingsActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (actionId) {
            case 1:
                // The mode is set before the activity starts, so it is already in place when the
                // pairing screen is created.
                BabyMonitorApp.instance.setAppMode(3);
                activity.startActivity(new Intent(activity, BabyPairActivity.class));
                break;
            case 2: {
                BabyMonitorApp.instance.setAppMode(4);
                activity.startActivity(new Intent(activity, ParentsPairActivity.class));
                break; }
            case 0: {
                activity.startActivity(new Intent(activity, PurchaseActivity.class));

                JSONObject json = new JSONObject();
                try {
                    json.put("source", "settings");
                    // The event carries source "settings" and whether a trial is active; if
                    // building the JSON fails, the error is logged and the event is still sent
                    // with the properties set so far.
                    json.put("trial", BabyMonitorApp.getLocalConfig().isTrialActive());
                } catch (JSONException ex) {
                    BabyMonitorLib.log(
                            Log.ERROR,
                            "SettingsActivity",
                            ErrorLog.startMessage(ex, "Properties json error").append(ex.getMessage()).toString());
                }
                Analytics.getInstance().logEvent("PURCHASE_SHOW", json);
                break; }
            default:
                activity.startActivity(new Intent(activity, PurchaseActivity.class));
        }
    }
}
