package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** The app's battery snapshot: level in percent and charging state. */
public final class BatteryState {
    /** Battery level in percent, -1 when unknown. */
    public final int level;
    private final boolean charging;

    public BatteryState(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        this.level = level >= 0 && scale > 0 ? level * 100 / scale : -1;
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Charging (or full on the charger). */
    public boolean isCharging() {
        return charging;
    }

    /** Same level and charging state as the other snapshot. */
    public boolean isSameAs(BatteryState other) {
        return other != null && other.level == this.level && other.charging == charging;
    }
}
