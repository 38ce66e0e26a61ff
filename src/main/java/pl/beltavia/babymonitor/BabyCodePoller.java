/*
 * Handles each server reply while a pairing code is being confirmed. It reads the reply's status
 * field and either polls again, finishes the code on the server, or reports the outcome through
 * the PairingRequest. It depends on scheduleRetry and pendingRequestId from PairingCodeRequester.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles each pairing-code poll. Status 2 reschedules, 3 finishes with the returned user id, and
 * 4 sets the model state to 4. Any other status, a non-200 reply, or a missing JSON key falls
 * through to request.pairingFailed().
 */
public final class BabyCodePoller extends PairingCodeRequester {
  public static final int DEFAULT_VALUE = 0;
  /**
   * Must be set before any reply arrives, because the failure paths and the denied path
   * dereference it.
   */
  public PairingRequest request;

  @Override
  public final void onResponse(int code, int statusCode, JSONObject data) {
    try {
      if (statusCode == HttpURLConnection.HTTP_OK) {
        // A missing or non-numeric status, or a missing user_id below, throws JSONException. The
        // catch at the end routes that to pairingFailed.
        int status = data.getInt("status");
        switch (status) {
          case 2:
            scheduleRetry(code);
            break;
          case 3:
            BabyMonitorLib.log(Log.DEBUG, "s2", "Code confirmed, finishing...");
            int userId = data.getInt("user_id");
            // On confirmation, the code is marked with status 5 on the server and the new request
            // id is kept in pendingRequestId. A CodeResponseHandler of kind 1, carrying the user
            // id, handles that reply.
            pendingRequestId = BabyMonitorApi.setCodeStatus(code, 5);
            BabyMonitorApi.registerRequest(pendingRequestId, new CodeResponseHandler(this, userId, 1));
            break;
          case 4:
            BabyMonitorLib.log(Log.DEBUG, "s2", "Code denied");
            ((StateViewModel) request.viewModel).pairingState.setValue(4);
            break;
          default:
            BabyMonitorLib.log(Log.ERROR, "s2", "Unknown status: " + status);
            request.pairingFailed();
            break;
        }
      } else {
        BabyMonitorLib.log(Log.ERROR, "s2", "getCodeResponse status code: " + statusCode + ", data: " + data);
        request.pairingFailed();
      }
    } catch (JSONException e) {
      BabyMonitorLib.log(Log.ERROR, "s2", "getCodeResponse json exception: " + e);
      BabyMonitorLib.log(Log.ERROR, "s2", "getCodeResponse status code: " + statusCode + ", data: " + data);
      request.pairingFailed();
    }
  }
}
