/*
 * Sets one boolean of a LocalConfig from a switch, chosen by kind. It then calls
 * sendToAmplitude(false) and stores the config with setLocalConfigNative. Kinds 0 to 2 edit the
 * config passed in as target. Any other kind ignores target and edits the config returned by
 * BabyMonitorApp.getLocalConfig().
 */
package pl.beltavia.babymonitor;

import android.widget.CompoundButton;

public final class LocalConfigSwitchListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	/**
	 * For kinds 0 to 2 this must be a LocalConfig or the cast throws. Other kinds never read it.
	 */
	public final Object target;

	public LocalConfigSwitchListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (kind) {
			case 0: {
				LocalConfig localConfig = (LocalConfig) target;
				localConfig.alarmOnNoise = isChecked;
				localConfig.sendToAmplitude(false);
				BabyMonitorLib.setLocalConfigNative(localConfig);
				return;
			}
			case 1: {
				LocalConfig localConfig = (LocalConfig) target;
				localConfig.flashOnNoise = isChecked;
				localConfig.sendToAmplitude(false);
				BabyMonitorLib.setLocalConfigNative(localConfig);
				return;
			}
			case 2: {
				LocalConfig localConfig = (LocalConfig) target;
				localConfig.audioOnNoise = isChecked;
				localConfig.sendToAmplitude(false);
				BabyMonitorLib.setLocalConfigNative(localConfig);
				return;
			}
			// Kinds other than 0 to 2 set doNotDisturbDontAsk.
			default: {
				LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
				localConfig.doNotDisturbDontAsk = isChecked;
				localConfig.sendToAmplitude(false);
				BabyMonitorLib.setLocalConfigNative(localConfig);
				return;
			}
		}
	}
}
