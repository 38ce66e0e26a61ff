package pl.beltavia.babymonitor;

import android.content.DialogInterface;

/**
 * Buttons of the do-not-disturb warning and the settings dialog: kind 0 ("hide warning") stops
 * the warning from showing again; the other kinds only close the dialog.
 */
public final class DoNotDisturbListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DoNotDisturbListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            LocalConfig config = BabyMonitorApp.getLocalConfig();
            config.doNotDisturbDontAsk = true;
            BabyMonitorLib.setLocalConfig(config);
        }
    }
}
