/*
 * Acts on a dialog button result for BabyActivity, with kind picking the action. Kinds 0 and 1
 * stop baby mode whichever button was pressed. Any other kind goes back and stops on OK, and
 * otherwise restores the screen mode.
 */
package pl.beltavia.babymonitor;

import pl.beltavia.petmonitor.R;

public final class DialogResultHandler implements ValueListener {
    public final int kind;
    public final BabyActivity activity;

    public DialogResultHandler(BabyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onValue(int button) {

        switch (this.kind) {
            case 0:
                BabyActivity.stopBabyMode(this.activity);
                return;
            case 1:
                BabyActivity.stopBabyMode(this.activity);
                return;
            default:
                if (button == R.string.ok) {
                    // The back handling runs before baby mode is stopped.
                    BabyActivity.callBackPressed(this.activity);
                    BabyActivity.stopBabyMode(this.activity);
                } else {
                    // On a non-OK button, a dimmed screen returns to mode 1; otherwise lightMode 2
                    // is applied again, and any other lightMode leaves the screen as it is.
                    int lightMode = 2;

                    if (this.activity.screenDimmed) {
                        this.activity.setScreenMode(1);
                    } else if (this.activity.lightMode == lightMode) {
                        this.activity.setScreenMode(lightMode);
                    }
                }
        }
    }
}
