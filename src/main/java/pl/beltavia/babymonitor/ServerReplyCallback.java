/*
 * Handles JSON replies from the app's server API, with kind choosing what the reply means and what
 * target is: premium restore, device pairing from the intro or pairing screen, a pairing-code
 * check, the paired devices list, a new order, and the trial survey. Object replies come through
 * onResponse and array replies through onResponseArray, which only kind 3 uses. Successful replies
 * write into LocalConfig or a view model, and failures are logged and sometimes shown in a dialog.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

public final class ServerReplyCallback implements ApiResponseCallback {
    public final int kind;
    public final Object target;

    public ServerReplyCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResponse(int statusCode, JSONObject data) {
        int kind = this.kind;
        boolean z = true;
        Object target = this.target;
        switch (kind) {
            case 0:
                HashMap hashMap = BabyMonitorApi.pendingRequests;
                // Kind 0, premium restore: any 2xx code counts as success, so 204 passes as well
                // as 200.
                if (statusCode < 200 || statusCode > 299) {
                    z = false;
                }
                if (z) {
                    // A missing expiry_time_ms stores 0; this kind saves with setLocalConfig
                    // rather than the native setter used by the other kinds.
                    BabyMonitorApp babyMonitorApp = (BabyMonitorApp) target;
                    ((LocalConfig) babyMonitorApp.configHolder.target).premiumExpire = data.optLong("expiry_time_ms", 0L);
                    BabyMonitorLib.setLocalConfig((LocalConfig) babyMonitorApp.configHolder.target);
                    BabyMonitorLib.log(Log.DEBUG, "BabyMonitorApp", "restorePremium::onResponse: premium expire: " + Utils.formatTimestamp(((LocalConfig) babyMonitorApp.configHolder.target).premiumExpire));
                    return;
                }
                BabyMonitorLib.log(Log.ERROR, "BabyMonitorApp", "restorePremium::onResponse: status code " + statusCode);
                return;
            case 1:
                // Kind 1, pairing from IntroActivity: only exactly 200 is success; the failure
                // dialog's close button goes to a kind 10 PurchaseCallbackHandler.
                if (statusCode != 200) {
                    BabyMonitorLib.log(Log.ERROR, "IntroActivity", "updateDeviceUserIdRequest failed, code: " + statusCode + ", data: " + data);
                    IntroActivity activity = (IntroActivity) target;
                    ConfirmDialogHelper.showMessageDialog(activity, activity.getString(R.string.failed_to_pair_devices), new PurchaseCallbackHandler(10, this), R.string.close);
                    return;
                }
                IntroActivity introActivity = (IntroActivity) target;
                Utils.showToast(introActivity, introActivity.getString(R.string.device_was_paired_toast));
                LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
                localConfig.paired = true;
                // The user id comes from the device found by IntroActivity, so foundWiFiDevice
                // must be set before this reply arrives.
                localConfig.userId = IntroActivity.foundWiFiDevice.userId;
                localConfig.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(localConfig);
                BabyMonitorLib.reloginRequest();
                // The app restarts in a mode opposite to the found device's: its mode 1 or 3 gives
                // 2, its mode 2 or 4 gives 1, and any other value gives 0. With the modes set in
                // MainNavClickListener, a peer in baby or baby-pairing mode makes this device
                // restart in parents mode.
                int mode = IntroActivity.foundWiFiDevice.appMode;
                int appMode = 2;
                if (mode != 1) {
                    if (mode == 2) {
                        appMode = 1;
                        BabyMonitorApp.restartApp(appMode);
                        introActivity.finish();
                        return;
                    } else if (mode == 3) {
                        BabyMonitorApp.restartApp(appMode);
                        introActivity.finish();
                        return;
                    } else if (mode != 4) {
                        appMode = 0;
                        BabyMonitorApp.restartApp(appMode);
                        introActivity.finish();
                        return;
                    } else {
                        appMode = 1;
                        BabyMonitorApp.restartApp(appMode);
                        introActivity.finish();
                        return;
                    }
                }
                BabyMonitorApp.restartApp(appMode);
                introActivity.finish();
                return;
            case 2:
                ParentsCodePoller codeResponseHandler = (ParentsCodePoller) target;
                // Kind 2: the pending request id is cleared whatever the status code.
                codeResponseHandler.pendingRequestId = 0;
                if (statusCode == 200) {
                    // On 200 the code view model is reset and its code LiveData gets 5; any other
                    // code puts the presenter back into its idle state.
                    CreateCodeViewModel viewModel = (CreateCodeViewModel) codeResponseHandler.presenter.owner;
                    viewModel.pendingUserId = 0;
                    viewModel.loading = false;
                    viewModel.getCodeLiveData().setValue(5);
                    return;
                }
                int status = ParentsCodePoller.STATUS_NONE;
                BabyMonitorLib.log(Log.DEBUG, "q2", "Wrong status code: " + statusCode);
                codeResponseHandler.presenter.enterIdleState();
                return;
            case 3:
                // Kind 3 answers arrive as arrays and are handled in onResponseArray; an error
                // reply without a list still allows a new request.
                ((PairedDevicesManager) target).requestInProgress = false;
                return;
            case 4:
                // Kind 4, new order: only 201 updates premiumExpire, with 0 when expiry_time_ms is
                // missing; every other code is dropped without a log.
                if (statusCode == 201) {
                    LocalConfig localConfig2 = BabyMonitorApp.getLocalConfig();
                    localConfig2.premiumExpire = data.optLong("expiry_time_ms", 0L);
                    localConfig2.sendToAmplitude(false);
                    BabyMonitorLib.setLocalConfigNative(localConfig2);
                    BabyMonitorLib.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated::addOrder::onResponse: premium expire: " + Utils.formatTimestamp(localConfig2.premiumExpire));
                    return;
                }
                return;
            case 5:
                // Kind 5, trial survey: the waiting dialog is closed first so it goes away on
                // every outcome.
                ConfirmDialogHelper.dismissWaitingDialog();
                HashMap hashMap2 = BabyMonitorApi.pendingRequests;
                // A 2xx code with no data body is treated as an error too.
                if (statusCode < 200 || statusCode > 299 || data == null) {
                    ConfirmDialogHelper.showMessageDialog(((TrialSurveyClickListener) target).activity, "Error occurred: " + statusCode, null, R.string.ok);
                    return;
                }
                LocalConfig localConfig3 = BabyMonitorApp.getLocalConfig();
                String trialExpireStr = data.optString("trial_expire");
                if (trialExpireStr.isEmpty()) {
                    BabyMonitorLib.log(Log.ERROR, "TrialSurveyActivity", "No trial_expire key?");
                }
                // trial_expire is tried as a server date, then as a plain millisecond number; if
                // both fail, trialExpire keeps its old value, yet trialSurveyUsed is still set
                // below. An empty value is logged and then goes through the same two attempts.
                Date parsed = Utils.parseServerDate(trialExpireStr);
                if (parsed != null) {
                    localConfig3.trialExpire = parsed.getTime();
                } else {
                    try {
                        long parsedLong = Long.parseLong(trialExpireStr);
                        localConfig3.trialExpire = parsedLong;
                    } catch (NumberFormatException e) {
                        BabyMonitorLib.log(Log.ERROR, "TrialSurveyActivity", "trial_expire has invalid format!");
                    }
                }
                localConfig3.trialSurveyUsed = true;
                localConfig3.sendToAmplitude(false);
                BabyMonitorLib.setLocalConfigNative(localConfig3);
                BabyMonitorLib.log(Log.DEBUG, "TrialSurveyActivity", "Trial expire: " + Utils.formatTimestamp(localConfig3.trialExpire));
                TrialSurveyActivity activity3 = ((TrialSurveyClickListener) target).activity;
                // The dialog's OK button goes to a kind 17 PurchaseCallbackHandler.
                ConfirmDialogHelper.showMessageDialog(activity3, activity3.getString(R.string.you_got_a_free_1_day_trial), new PurchaseCallbackHandler(17, this), R.string.ok);
                return;
            default:
                // Any other kind is a pairing request from the pairing screen: 200 sets
                // pairingState to 6, any other code sets 8 and logs the reply.
                ConfirmDialogHelper.dismissWaitingDialog();
                if (statusCode == 200) {
                    ((StateViewModel) ((PairingRequest) target).viewModel).pairingState.setValue(6);
                    return;
                }
                ((StateViewModel) ((PairingRequest) target).viewModel).pairingState.setValue(8);
                BabyMonitorLib.log(Log.ERROR, "BabyPairViewModel", "updateDeviceUserIdRequest failed, code: " + statusCode + ", data: " + data);
                return;
        }
    }

    /**
     * Only kind 3 acts on arrays; the in-progress flag is cleared first so a failed reply does not
     * block the next request.
     */
    @Override
    public final void onResponseArray(int statusCode, JSONArray array) {
        if (this.kind != 3) {
            return;
        }
        PairedDevicesManager pairedDevicesManager = (PairedDevicesManager) this.target;
        pairedDevicesManager.requestInProgress = false;
        BabyMonitorLib.log(Log.DEBUG, "PairedDevices", "requestUserPairedDevices: onResponse: " + statusCode + ", size: " + array.length());
        if (statusCode == 200) {
            // An entry missing any of the read keys, or holding the wrong type, throws
            // JSONException and is left out; the rest of the list is still built.
            ArrayList<PairedDevice> devices = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject deviceJson = array.getJSONObject(i);
                    PairedDevice pairedDevice = new PairedDevice();
                    pairedDevice.deviceId = deviceJson.getInt("device_id");
                    pairedDevice.deviceName = deviceJson.getString("device_name");
                    Date createDate = Utils.parseServerDate(deviceJson.getString("create_date"));
                    // A date that does not parse is stored as 0.
                    pairedDevice.createDate = createDate != null ? createDate.getTime() : 0L;
                    Date updateDate = Utils.parseServerDate(deviceJson.getString("update_date"));
                    long time = updateDate != null ? updateDate.getTime() : 0L;
                    pairedDevice.updateDate = time;
                    pairedDevice.notificationToken = deviceJson.getString("notification_token");
                    // This device goes first in the list
                    if (pairedDevice.deviceId == BabyMonitorApp.getLocalConfig().deviceId) {
                        devices.add(0, pairedDevice);
                    } else {
                        devices.add(pairedDevice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            pairedDevicesManager.setDevices(devices);
            return;
        }
        // On a non-200 code setDevices is not called, so the manager keeps its earlier list.
        BabyMonitorLib.log(Log.ERROR, "PairedDevices", "requestUserPairedDevices: Failed to get user devices!");
    }
}
