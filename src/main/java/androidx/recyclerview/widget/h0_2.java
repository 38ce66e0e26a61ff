package androidx.recyclerview.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** The app's battery snapshot (merged under this name): level in percent and charging state. */
public final class h0_2 {
    /** Battery level in percent, -1 when unknown. */
    public final int a;
    private final boolean charging;

    public h0_2(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        a = level >= 0 && scale > 0 ? level * 100 / scale : -1;
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Charging (or full on the charger). */
    public boolean b() {
        return charging;
    }

    /** Same level and charging state as the other snapshot. */
    public boolean a(h0_2 other) {
        return other != null && other.a == a && other.charging == charging;
    }
}
