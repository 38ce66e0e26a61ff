/*
 * Handles alarm broadcasts chosen by the integer extra ALARM_ID. Alarm 1, only in app mode 2,
 * sends a PARENTS_KEEP_ALIVE JSON message through the native library. Alarm 2 always starts async
 * removal of old archived events. In app mode 1 with video recording on, alarm 2 also calls
 * keepFreeSpace on the event archive.
 */
package pl.beltavia.babymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra falls back to 7, which matches no case, so that broadcast is only
        // logged.
        int alarmId = intent.getIntExtra("ALARM_ID", 7);
        BabyMonitorLib.log(android.util.Log.DEBUG, "AlarmBroadcastReceiver", "Alarm: " + alarmId);

        switch (alarmId) {
            case 1:
                if (BabyMonitorApp.instance.appMode == 2) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", 24);
                        json.put("type_name", "PARENTS_KEEP_ALIVE");
                        json.put("timestamp", Utils.now());
                        // The message goes out with target -1. If building the JSON throws, the
                        // error is logged and nothing is sent.
                        BabyMonitorLib.sendRemoteMessage(json.toString(), "PARENTS_KEEP_ALIVE", -1);
                    } catch (JSONException e) {
                        BabyMonitorLib.log(android.util.Log.ERROR, "AlarmBroadcastReceiver", "Prepare PARENTS_KEEP_ALIVE failed: " + e);
                    }
                }
                break;

            case 2:
                EventArchive.getInstance().removeOldEventsAsync();
                if (BabyMonitorApp.instance.appMode == 1) {
                    SharedConfig config = BabyMonitorApp.getSharedConfig();
                    if (config.videoRecording) {
                        EventArchive.getInstance().keepFreeSpace();
                    }
                }
                break;
        }
    }
}
