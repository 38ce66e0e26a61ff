/*
 * Keeps the window's keep-screen-on flag and LocalConfig.keepScreenOn in step with a switch.
 * Turning the switch on sets both and saves the config. Turning it off on API 23 or later, while
 * the app is not exempt from battery optimizations, only opens a confirmation dialog. Otherwise
 * the flag is cleared and the config is saved at once.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.os.Build;
import android.os.PowerManager;
import android.widget.CompoundButton;

import pl.beltavia.petmonitor.R;

public final class KeepScreenOnListener implements CompoundButton.OnCheckedChangeListener {
	public final Activity activity;
	public final LocalConfig config;

	public KeepScreenOnListener(androidx.appcompat.app.AppCompatActivity activity, LocalConfig config) {
		this.activity = activity;
		this.config = config;
	}

	@Override // android.widget.CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			// The flag keeps the screen on while this window is visible.
			activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			config.keepScreenOn = true;
			BabyMonitorLib.setLocalConfig(config);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !((PowerManager) activity.getSystemService(android.content.Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName())) {
			// Nothing changes yet. The switch and this listener go to BillingCallbacks kind 2,
			// which receives the dialog's answer.
			ConfirmDialogHelper.showConfirmDialog(activity, activity.getString(R.string.keep_screen_on_warning), new BillingCallbacks(this, 2, compoundButton), R.string.yes, R.string.no);
		} else {
			activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			config.keepScreenOn = false;
			BabyMonitorLib.setLocalConfig(config);
		}
	}
}
