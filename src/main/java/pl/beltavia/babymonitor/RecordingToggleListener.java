/*
 * Copies a switch's state into one recording flag of a SharedConfig and saves it with
 * setSharedConfig.
 */
package pl.beltavia.babymonitor;

import android.widget.CompoundButton;

/**
 * Kind 0 toggles videoRecording, any other kind babyCryOnly. In both cases ownConfig is passed
 * unchanged to setSharedConfig.
 */
public final class RecordingToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	public final SharedConfig config;
	public final boolean ownConfig;

	public RecordingToggleListener(SharedConfig config, boolean ownConfig, int kind) {
		this.kind = kind;
		this.config = config;
		this.ownConfig = ownConfig;
	}

	@Override // android.widget.CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (kind) {
			case 0:
				config.videoRecording = isChecked;
				// The held config object itself is changed before it is saved, so anyone else
				// holding the same object sees the new value.
				BabyMonitorLib.setSharedConfig(config, ownConfig);
				return;
			default:
				config.babyCryOnly = isChecked;
				BabyMonitorLib.setSharedConfig(config, ownConfig);
				return;
		}
	}
}
