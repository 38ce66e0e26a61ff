/*
 * Handles the server reply to a pairing-code check and first frees the owning poller's pending
 * request. Status 200 maps to pairing state 2 plus another poll for the same code, and 404 maps to
 * state 3. Any other status calls the request's pairingFailed, and array replies are ignored.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CodeValidationCallback implements ApiResponseCallback {
    public final BabyCodePoller owner;
    public final int requestCode;
    public final PairingRequest request;

    public CodeValidationCallback(
            BabyCodePoller owner,
            int requestCode,
            PairingRequest request) {

        this.owner = owner;
        this.requestCode = requestCode;
        this.request = request;
    }

    @Override
    public void onResponse(int statusCode, JSONObject data) {
        // Cleared before branching, so every outcome, errors included, lets the owner start a new
        // request.
        this.owner.pendingRequestId = 0;


        switch (statusCode) {
            case 200:
                {
                    BabyMonitorLib.log(Log.DEBUG, "s2", "Code validated: " + requestCode);
                    ((StateViewModel) request.viewModel).pairingState.setValue(2);
                    this.owner.scheduleRetry(requestCode);
                    break;
                }
            case 404:
                {
                    BabyMonitorLib.log(Log.DEBUG, "s2", "Code not validated: " + requestCode);
                    ((StateViewModel) request.viewModel).pairingState.setValue(3);
                    break;
                }
            default:
                {
                    BabyMonitorLib.log(
                            Log.ERROR,
                            "s2",
                            "Unknown status code: " + statusCode + ", data: " + data);
                    request.pairingFailed();
                    break;
                }
        }
    }

    /**
     * Only object replies are handled; an array reply changes nothing, not even the pending id.
     */
    @Override
    public void onResponseArray(int statusCode, JSONArray data) {}
}
