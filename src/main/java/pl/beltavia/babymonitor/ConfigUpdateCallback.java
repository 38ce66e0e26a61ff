/*
 * Applies a changed settings preference to the local config, with type selecting whether the value
 * is the language, the device name or the default role. Each branch writes the field, calls
 * sendToAmplitude(false) and pushes the config to native code before any other side effect.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.preference.Preference;

public final class ConfigUpdateCallback implements Preference.OnPreferenceChangeListener {

    public final int type;
    public final SettingsFragment owner;
    public final LocalConfig config;

    public ConfigUpdateCallback(SettingsFragment owner, LocalConfig config, int type) {
        this.type = type;
        this.owner = owner;
        this.config = config;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the Preference framework store the new value after the config has
        // been updated.
        onValueChanged((Serializable) newValue);
        return true;
    }

    public void onValueChanged(Serializable value) {

        switch (type) {
            case 0: {
                config.language = (String)value;
                config.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(config);

                BabyMonitorLib.log(
                        Log.DEBUG,
                        "SettingsFragment",
                        "Language changed to: " + config.language);

                Context context = owner.getContext();
                // Both the fragment's context and the application context get the new language,
                // then the activity restarts from its own intent with languageWasChanged set.
                BabyMonitorApp.applyLanguage(context);
                BabyMonitorApp.applyLanguage(BabyMonitorApp.getAppContext());

                owner.getActivity().finish();
                Intent intent = owner.getActivity().getIntent();
                intent.putExtra("languageWasChanged", true);
                owner.startActivity(intent);
                break;
            }
            case 1: {
                config.deviceName = (String)value;
                config.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(config);

                int deviceId = config.deviceId;
                String deviceName = config.deviceName;
                JSONObject body = new JSONObject();
                try {
                    body.put("device_name", deviceName);
                    // Sends the new name to the server, e.g. deviceId 42 and name "Crib" give PUT
                    // /devices/42 with body {"device_name":"Crib"}; a JSON failure is logged and
                    // no request is sent.
                    BabyMonitorLib.requestApi("PUT", "/devices/" + deviceId, body.toString());
                } catch (JSONException ex) {
                    ErrorLog.logMessage(ex, ErrorLog.startMessage(ex, "updateDeviceUserIdRequest: JSON error: "), Log.ERROR,
                            "Api");
                }
                break;
            }
            default:
                // The value arrives as a decimal string, e.g. "1" becomes role 1; a non-numeric
                // string throws before the config changes.
                config.defaultRole = Integer.parseInt((String)value);
                config.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(config);
        }
    }
}
