/*
 * Stores the seek bar position as the audio sensitivity and pushes the config on every change.
 */
package pl.beltavia.babymonitor;

import android.widget.SeekBar;

public final class SensitivityChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SharedConfig config;
    public final boolean ownConfig;

    public SensitivityChangeListener(SharedConfig config, boolean ownConfig) {
        this.config = config;
        this.ownConfig = ownConfig;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shifted by one, so position 0 gives 1 and position 4 gives 5; user and programmatic
        // moves are saved alike.
        config.audioSensitivity = progress + 1;
        BabyMonitorLib.setSharedConfig(config, this.ownConfig);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
