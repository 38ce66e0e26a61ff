/*
 * Runnable whose variant picks one of three jobs on a BabyModeManager: variant 0 polls the
 * battery, reports a reading change once it holds and reposts itself, variant 1 stops recording,
 * and any other variant clears parentsConnected. The poll keeps the last two readings in the
 * manager's olderBattery and previousBattery fields and shifts them on each run.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryCheckTask implements Runnable {
    public final int variant;
    public final BabyModeManager monitor;

    public BatteryCheckTask(BabyModeManager manager, int variant) {
        this.variant = variant;
        this.monitor = manager;
    }

    @Override
    public final void run() {
        BabyModeManager babyModeManager = this.monitor;
        switch (variant) {
            case 0:
                BatteryState batteryState = new BatteryState(BabyMonitorApp.getAppContext());
                // Filters one-sample blips: with readings A, B, A the stray B is replaced by A, so
                // the next test sees no change and nothing is sent.
                if (batteryState.isSameAs(babyModeManager.olderBattery) && !batteryState.isSameAs(babyModeManager.previousBattery)) {
                    babyModeManager.previousBattery = babyModeManager.olderBattery;
                }
                // A new reading is reported once it appears twice in a row: with A, B, B the
                // current B matches previousBattery but not olderBattery, so the status and
                // LOW_POWER message go out, whatever the level.
                if (batteryState.isSameAs(babyModeManager.previousBattery) && !batteryState.isSameAs(babyModeManager.olderBattery)) {
                    BabyMonitorLib.batteryStatus(batteryState.level, batteryState.isCharging());
                    JSONObject message = new JSONObject();
                    try {
                        message.put("type", 5);
                        message.put("type_name", "LOW_POWER");
                        message.put("timestamp", Utils.now());
                        message.put("level", batteryState.level);
                        message.put("charging", batteryState.isCharging());
                        message.put("device_name", BabyMonitorApp.getLocalConfig().deviceName);
                        BabyMonitorLib.sendRemoteMessage(message.toString(), "LOW_POWER", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorLog.logMessage(e, new StringBuilder("JSON error: "), Log.ERROR, "d0");
                    }
                }
                // Shift the window: previous becomes older and the current reading becomes
                // previous for the next run.
                babyModeManager.olderBattery = babyModeManager.previousBattery;
                babyModeManager.previousBattery = batteryState;
                // Reposting this same task makes one post start a poll every 5000 ms on
                // delayHandler.
                babyModeManager.delayHandler.postDelayed(this, 5000);
                return;
            case 1:
                babyModeManager.stopRecording();
                return;
            default:
                babyModeManager.parentsConnected = false;
                return;
        }
    }
}
