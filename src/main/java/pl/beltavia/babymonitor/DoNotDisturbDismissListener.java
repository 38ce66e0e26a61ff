/*
 * Runs when the do-not-disturb dialog is dismissed: it logs the event, restarts the baby screen's
 * hide timer, and hides its warning button when doNotDisturbDontAsk is set in the local config.
 * With a null owner, only the log happens.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

public final class DoNotDisturbDismissListener implements DialogInterface.OnDismissListener {

    public final PurchaseCallbackHandler owner;

    public DoNotDisturbDismissListener(PurchaseCallbackHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BabyMonitorLib.log(
                Log.DEBUG,
                "DoNotDisturbDialog",
                "onDismiss");

        if (owner == null) {
            return;
        }

        ((BabyClickListener) owner.owner).activity.resetHideTimer();
        if (((LocalConfig) BabyMonitorApp.instance.configHolder.target).doNotDisturbDontAsk) {

            BabyActivity activity = ((BabyClickListener) owner.owner).activity;
            activity.warningButton.setVisibility(View.GONE);
        }
    }
}
