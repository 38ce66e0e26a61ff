package pl.beltavia.babymonitor;

import android.widget.CompoundButton;

/**
 * Kind 0 toggles videoRecording, any other kind babyCryOnly. In both cases flag is passed
 * unchanged to setSharedConfig.
 */
public final class RecordingToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final int kind;
	public final SharedConfig config;
	public final boolean flag;

	public RecordingToggleListener(SharedConfig sharedConfig, boolean flag, int kind) {
		this.kind = kind;
		this.config = sharedConfig;
		this.flag = flag;
	}

	@Override // android.widget.CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		int kind = this.kind;
		boolean flag = this.flag;
		SharedConfig sharedConfig = this.config;
		switch (kind) {
			case 0:
				sharedConfig.videoRecording = isChecked;
				BabyMonitorLib.setSharedConfig(sharedConfig, flag);
				return;
			default:
				sharedConfig.babyCryOnly = isChecked;
				BabyMonitorLib.setSharedConfig(sharedConfig, flag);
				return;
		}
	}
}
