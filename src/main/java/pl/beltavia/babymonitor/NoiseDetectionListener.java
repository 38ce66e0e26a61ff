/*
 * Mirrors the noise-detection switch into the shared config and enables or disables the
 * sensitivity bar, its two labels and the second switch to match. It then pushes the config with
 * the ownConfig flag.
 */
package pl.beltavia.babymonitor;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class NoiseDetectionListener implements CompoundButton.OnCheckedChangeListener {

    public final SharedConfig config;
    public final SeekBar bar;
    public final TextView minLabel;
    public final TextView maxLabel;
    public final SwitchCompat toggle;
    public final boolean ownConfig;

    public NoiseDetectionListener(
            SharedConfig config,
            SeekBar bar,
            TextView minLabel,
            TextView maxLabel,
            SwitchCompat toggle,
            boolean ownConfig) {
        this.config = config;
        this.bar = bar;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.toggle = toggle;
        this.ownConfig = ownConfig;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        config.noiseDetection = isChecked;

        this.bar.setEnabled(isChecked);
        // These read the field just set from isChecked, so all four views follow the switch.
        this.minLabel.setEnabled(config.noiseDetection);
        this.maxLabel.setEnabled(config.noiseDetection);
        this.toggle.setEnabled(config.noiseDetection);

        // Saved on every change, in both directions, after the views are updated.
        BabyMonitorLib.setSharedConfig(config, this.ownConfig);
    }
}
