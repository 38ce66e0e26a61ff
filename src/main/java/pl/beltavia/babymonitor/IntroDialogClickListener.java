package pl.beltavia.babymonitor;

import android.content.DialogInterface;

public final class IntroDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final IntroActivity owner;

    public IntroDialogClickListener(IntroActivity introActivity, int i) {
        this.variant = i;
        this.owner = introActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.variant;
        IntroActivity introActivity = this.owner;
        switch (i2) {
            case 0:
                BabyMonitorApp.instance.notLoggedIn = false;
                if (!IntroActivity.foundWiFiDevice.paired) {
                    introActivity.getClass();
                    BabyMonitorApi.registerRequest(
                            BabyMonitorApi.updateDeviceUserId(((LocalConfig) BabyMonitorApp.instance.configHolder.target).deviceId, IntroActivity.foundWiFiDevice.userId, 0),
                            new ApiResponseCallback2(1, introActivity));
                    return;
                }
                BabyMonitorApp.instance.setAppMode(4);
                IntroActivity.foundWiFiDevice = null;
                introActivity.startMainActivity();
                return;
            default:
                IntroActivity.foundWiFiDevice = null;
                introActivity.startMainActivity();
                return;
        }
    }
}
