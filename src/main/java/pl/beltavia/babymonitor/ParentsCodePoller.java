/*
 * Handles replies to polling a pairing code from the requesting side. A 200 reply carries status
 * and device_name. Statuses 1 and 3 poll again, and 2 asks the presenter to confirm the named
 * device. Status 5 stores user_id on the presenter's CreateCodeViewModel, marks it loading and
 * publishes 5 on its code LiveData, and other status values do nothing. Any non-200 reply or
 * missing field is logged and returns the presenter to idle.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParentsCodePoller extends PairingCodeRequester {
    public static final int STATUS_NONE;
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_CODE_VALID = 2;
    private static final int STATUS_CONNECTED = 3;

    private static final int STATUS_FINISHED = 5;

    private static final String TAG = "q2";

    public PurchaseCallbackHandler presenter;

    static {
        STATUS_NONE = 0;
    }

    @Override
    public void onResponse(int code, int statusCode, JSONObject data) {
        try {
            if (statusCode == 200) {
                int status = data.getInt("status");
                // Read for every status, so a reply lacking device_name goes to the JSON error
                // path even when the status would not use it.
                String deviceName = data.getString("device_name");

                switch (status) {
                    case STATUS_WAITING:
                    case STATUS_CONNECTED:
                        {
                            scheduleRetry(code);
                            break;
                        }

                    case STATUS_CODE_VALID:
                        {
                            BabyMonitorLib.log(
                                    Log.DEBUG, TAG, "Code is valid, confirm device " + deviceName + "?");
                            this.presenter.connectToDevice(code, deviceName);
                            break;
                        }

                    case STATUS_FINISHED:
                        {
                            int userId = data.getInt("user_id");
                            BabyMonitorLib.log(Log.DEBUG, TAG, "Finished, relogin? " + userId);

                            // Only valid when the presenter's owner is a CreateCodeViewModel; the
                            // cast is outside the JSON catch.
                            CreateCodeViewModel createCodePresenter =
                                    (CreateCodeViewModel) this.presenter.owner;
                            createCodePresenter.pendingUserId = userId;
                            createCodePresenter.loading = true;
                            createCodePresenter.getCodeLiveData().setValue(5);
                            break;
                        }
                }
            } else {
                BabyMonitorLib.log(
                        Log.ERROR, TAG, "getCodeResponse status code: " + statusCode + ", data: " + data);
                this.presenter.enterIdleState();
            }
        } catch (JSONException e) {

            // The raw status and body are logged next to the exception before falling back to
            // idle.
            BabyMonitorLib.log(Log.ERROR, TAG, "getCodeResponse json exception: " + e);
            BabyMonitorLib.log(
                    Log.ERROR, TAG, "getCodeResponse status code: " + statusCode + ", data: " + data);
            this.presenter.enterIdleState();
        }
    }
}
