/*
 * Spinner listener that stores the chosen motion sensitivity in the shared config and pushes the
 * config on every selection.
 */
package pl.beltavia.babymonitor;

import android.view.View;
import android.widget.AdapterView;

public final class MotionSensitivityListener implements AdapterView.OnItemSelectedListener {
  public final SharedConfig config;
  public final boolean ownConfig;

  public MotionSensitivityListener(SharedConfig config, boolean ownConfig) {
    this.config = config;
    this.ownConfig = ownConfig;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    // The position is shifted down by one: the first item stores -1, the second 0, the third 1.
    config.motionSensitivity = position - 1;
    BabyMonitorLib.setSharedConfig(config, this.ownConfig);
  }

  /**
   * When nothing is selected, the config is left unchanged and nothing is pushed.
   */
  @Override
  public final void onNothingSelected(AdapterView adapterView) {
  }
}
