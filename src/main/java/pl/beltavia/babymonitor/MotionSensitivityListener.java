package pl.beltavia.babymonitor;

import android.view.View;
import android.widget.AdapterView;

public final class MotionSensitivityListener implements AdapterView.OnItemSelectedListener {
  public final SharedConfig config;
  public final boolean notifyChange;

  public MotionSensitivityListener(SharedConfig config, boolean notifyChange) {
    this.config = config;
    this.notifyChange = notifyChange;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    SharedConfig config = this.config;
    // The spinner position is shifted down by one, so item 0 stores -1 and item 1 stores 0.
    config.motionSensitivity = position - 1;
    BabyMonitorLib.setSharedConfig(config, this.notifyChange);
  }

  @Override
  public final void onNothingSelected(AdapterView adapterView) {
  }
}
