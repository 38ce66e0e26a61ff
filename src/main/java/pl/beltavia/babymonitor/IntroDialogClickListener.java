/*
 * Handles an intro dialog button for IntroActivity.foundWiFiDevice: kind 0 accepts it and other
 * kinds dismiss it. Except for an unpaired device under kind 0, each path clears foundWiFiDevice
 * and starts the main activity.
 */
package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class IntroDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final IntroActivity owner;

    public IntroDialogClickListener(IntroActivity introActivity, int kind) {
        this.kind = kind;
        this.owner = introActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                BabyMonitorApp.instance.notLoggedIn = false;
                // An unpaired device is paired to its user id with pairCode 0, so the body carries
                // no code and analytics records wifi; the reply goes to ServerReplyCallback under
                // the returned id, which is -1 if the body failed.
                if (!IntroActivity.foundWiFiDevice.paired) {
                    owner.getClass();
                    BabyMonitorApi.registerRequest(
                            BabyMonitorApi.updateDeviceUserId(BabyMonitorApp.getLocalConfig().deviceId, IntroActivity.foundWiFiDevice.userId, 0),
                            new ServerReplyCallback(1, owner));
                    return;
                }
                // Already paired: switch to app mode 4 before leaving, with no request sent.
                BabyMonitorApp.instance.setAppMode(4);
                IntroActivity.foundWiFiDevice = null;
                owner.startMainActivity();
                return;
            default:
                IntroActivity.foundWiFiDevice = null;
                owner.startMainActivity();
                return;
        }
    }
}
