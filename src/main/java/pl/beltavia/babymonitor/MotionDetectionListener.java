/*
 * Switch listener that writes the motion-detection toggle into a SharedConfig, enables or disables
 * the sensitivity spinner and its label to match, and pushes the config through
 * BabyMonitorLib.setSharedConfig.
 */
package pl.beltavia.babymonitor;

import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

public final class MotionDetectionListener implements CompoundButton.OnCheckedChangeListener {
  public final SharedConfig config;
  public final Spinner motionSpinner;
  public final TextView motionLabel;
  public final boolean ownConfig;

  public MotionDetectionListener(SharedConfig config, Spinner motionSpinner, TextView motionLabel, boolean ownConfig) {
    this.config = config;
    this.motionSpinner = motionSpinner;
    this.motionLabel = motionLabel;
    this.ownConfig = ownConfig;
  }

  @Override
  public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
    config.motionDetection = isChecked;
    // The spinner and label follow the stored flag, so sensitivity cannot be changed while
    // detection is off.
    this.motionSpinner.setEnabled(config.motionDetection);
    this.motionLabel.setEnabled(config.motionDetection);
    // The shared config is changed in place, and ownConfig is passed on unchanged.
    BabyMonitorLib.setSharedConfig(config, this.ownConfig);
  }
}
