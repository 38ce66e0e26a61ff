package pl.beltavia.babymonitor;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryCheckTask implements Runnable {
    public final int variant;
    public final BabyModeManager monitor;

    public BatteryCheckTask(BabyModeManager babyModeManager, int i) {
        this.variant = i;
        this.monitor = babyModeManager;
    }

    @Override
    public final void run() {
        int i = BabyModeManager.UNUSED_FLAG;
        int i2 = this.variant;
        BabyModeManager babyModeManager = this.monitor;
        switch (i2) {
            case 0:
                androidx.recyclerview.widget.h0_2 batteryState = new androidx.recyclerview.widget.h0_2(BabyMonitorApp.getAppContext());
                if (batteryState.a(babyModeManager.noiseDispatcher) && !batteryState.a(babyModeManager.lullabyDispatcher)) {
                    babyModeManager.lullabyDispatcher = babyModeManager.noiseDispatcher;
                }
                if (batteryState.a(babyModeManager.lullabyDispatcher) && !batteryState.a(babyModeManager.noiseDispatcher)) {
                    BabyMonitorLib.batteryStatus(batteryState.a, batteryState.b());
                    JSONObject message = new JSONObject();
                    try {
                        message.put("type", 5);
                        message.put("type_name", "LOW_POWER");
                        message.put("timestamp", io.sentry.instrumentation.file.d_2.U());
                        message.put("level", batteryState.a);
                        message.put("charging", batteryState.b());
                        message.put("device_name", BabyMonitorApp.getLocalConfig().deviceName);
                        BabyMonitorLib.sendRemoteMessage(message.toString(), "LOW_POWER", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        io.sentry.q0_2.p(e, new StringBuilder("JSON error: "), 6, "d0");
                    }
                }
                babyModeManager.noiseDispatcher = babyModeManager.lullabyDispatcher;
                babyModeManager.lullabyDispatcher = batteryState;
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
