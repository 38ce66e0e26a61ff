/*
 * Reacts to pairing-state changes on the parent side and drives ParentsPairActivity. State 2 shows
 * the code countdown, 3 asks whether to send a pairing request, 5 finishes pairing and 6 reports
 * an error, while 4 is ignored and any other value is logged. The same class also serves as the
 * ValueListener of the error dialog, whose onValue closes the activity. A successful pairing
 * either updates the device's user on the server or marks the local config paired and restarts the
 * app.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import pl.beltavia.petmonitor.R;

public final class PairStateObserver implements androidx.lifecycle.Observer, ValueListener {

    public final ParentsPairActivity activity;

    public PairStateObserver(ParentsPairActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {

        // The LiveData value must be an Integer; a null value throws NullPointerException on
        // unboxing.
        int state = (Integer) value;
        int restartMode = 0;
        switch (state) {
            case 2:
                activity.showPairingCountdown(activity.viewModel.pairingCode,
                        activity.viewModel.codeExpireTime);
                break;
            case 3:
                androidx.appcompat.app.AlertDialog.Builder sendRequestDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                String question = activity.getString(R.string.pair_question, activity.viewModel.statusMessage);
                sendRequestDialog.setMessage(question);
                sendRequestDialog.setCancelable(false);
                // OK and Cancel get separate SendRequestClickListener instances told apart by 0
                // and 1; setCancelable(false) forces a choice between them.
                sendRequestDialog.setPositiveButton(R.string.ok,
                        new SendRequestClickListener(activity, 0));
                sendRequestDialog.setNegativeButton(R.string.cancel,
                        new SendRequestClickListener(activity, 1));
                sendRequestDialog.create().show();
                break;
            case 4:
                break;
            case 5:
                int newUserId = activity.viewModel.pendingUserId;
                int currentUserId = BabyMonitorApp.getLocalConfig().userId;
                // The view model's loading flag decides success here: false shows the not-paired
                // toast and finishes the activity.
                boolean accepted = activity.viewModel.loading;
                BabyMonitorLib.log(Log.DEBUG, "ParentsPairActivity",
                        "onFinish: new userId: " + newUserId
                                + ", old userId: " + currentUserId
                                + ", accepted: " + accepted);
                if (!activity.viewModel.loading) {
                    Utils.showToast(activity, activity.getString(R.string.device_wasnt_paired));
                    activity.finish();
                    break;
                }
                // When the accepted user differs from the current one, the device's user must
                // first be changed on the server. PairingResponseHandler takes the reply, and local
                // config is left unchanged for now.
                if (activity.viewModel.pendingUserId != BabyMonitorApp.getLocalConfig().userId) {
                    int deviceId = ((LocalConfig)BabyMonitorApp.instance.configHolder.target).deviceId;
                    PairingResponseHandler responseHandler = new PairingResponseHandler(activity,
                            1, activity);
                    ParentsPairActivity parentsPairActivity = activity;
                    CreateCodeViewModel viewModel = parentsPairActivity.viewModel;
                    int userId = viewModel.pendingUserId;
                    int code = viewModel.pairingCode;
                    BabyMonitorApi.registerRequest(BabyMonitorApi.updateDeviceUserId(deviceId, userId, code), responseHandler);
                    break;
                }
                Utils.showToast(activity, activity.getString(R.string.device_was_paired_toast));
                LocalConfig localConfig = (LocalConfig)BabyMonitorApp.instance.configHolder.target;
                // paired is set, reported and pushed to native code before the app mode switches
                // to 0 and the app restarts.
                localConfig.paired = true;
                localConfig.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(localConfig);
                BabyMonitorApp.instance.setAppMode(0);
                JSONObject properties = new JSONObject();
                // A failed put is logged, and PAIRED_IN is still sent with whatever properties
                // were set.
                try {
                    properties.put("source", "parents");
                } catch (JSONException ex) {
                    ErrorLog.logMessage(ex, ErrorLog.startMessage(ex, "PAIRED_IN.source JSON error: "), Log.ERROR,
                            "ParentsPairActivity");
                }

                Analytics.getInstance().logEvent("PAIRED_IN", properties);
                // restartMode becomes 2 unless the launching intent carried
                // SHOW_ADD_DEVICE_INFO=true, in which case it stays 0; the extras are cleared
                // afterwards, so this intent no longer carries the flag.
                if (!activity.getIntent().getBooleanExtra("SHOW_ADD_DEVICE_INFO", false)) {
                    restartMode = 2;
                }
                activity.getIntent().replaceExtras((Bundle) null);
                BabyMonitorApp.restartApp(restartMode);
                activity.finish();
                break;
            case 6:
                BabyMonitorLib.log(Log.ERROR, "ParentsPairActivity", "onError");
                // Any waiting dialog is dismissed first; the message dialog receives a fresh
                // observer as its listener, so its onValue finishes the activity.
                ConfirmDialogHelper.dismissWaitingDialog();
                ConfirmDialogHelper.showMessageDialog(activity,
                        activity.getString(R.string.paring_error),
                        new PairStateObserver(activity),
                        R.string.close);
                break;
            default:
                BabyMonitorLib.log(Log.ERROR,"ParentsPairActivity","Unknown state: " + state);
        }
    }

    /**
     * The value passed in is ignored; any call simply finishes the activity.
     */
    @Override
    public void onValue(int value) {
        activity.finish();
    }
}
