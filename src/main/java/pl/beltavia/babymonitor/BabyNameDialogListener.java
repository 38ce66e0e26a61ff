/*
 * On dialog dismissal, takes the text from the edit field parked in ConfirmDialogHelper's static
 * slot and clears that slot. When the name differs from the config's, it stores the name, pushes
 * the config through BabyMonitorLib.setSharedConfig with the restart flag, and logs a BABY_NAME
 * analytics event. The dismiss callback runs afterwards whether or not anything was saved.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public final class BabyNameDialogListener implements DialogInterface.OnDismissListener {
    public final SharedConfig config;
    public final boolean restartRequired;
    public final PlainAction dismissCallback;

    public BabyNameDialogListener(
            SharedConfig config, boolean restartRequired, PlainAction dismissCallback) {
        this.config = config;
        this.restartRequired = restartRequired;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BabyMonitorLib.log(Log.DEBUG, "ConfigDialog", "onDismiss");

        EditText editText = ConfirmDialogHelper.babyNameEditText;
        if (editText != null) {
            String babyName = editText.getText().toString();
            // Clearing the shared slot means a repeated dismiss finds null and does not save the
            // name twice.
            ConfirmDialogHelper.babyNameEditText = null;

            if (!babyName.equals(config.babyName)) {
                config.babyName = babyName;
                BabyMonitorLib.setSharedConfig(config, this.restartRequired);

                JSONObject data = new JSONObject();
                try {
                    data.put("name", babyName);
                } catch (JSONException e) {
                    // On failure the event is still logged, just without the name.
                    ErrorLog.logMessage(
                            e, ErrorLog.startMessage(e, "BABY_NAME.name JSON error: "), 6, "ConfigDialog");
                }
                analytics.Analytics.getInstance().logEvent("BABY_NAME", data);
            }
        }

        if (dismissCallback != null) {
            dismissCallback.execute();
        }
    }
}
