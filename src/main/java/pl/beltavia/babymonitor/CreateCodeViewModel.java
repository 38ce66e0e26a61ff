/*
 * Asks the server for a new pairing code. createCode sets the state live data to 1 and POSTs the
 * user id to "/codes". It then stores the request id on a ParentsCodePoller and registers a
 * PairingResponseHandler, which gets the poller and a PurchaseCallbackHandler built around this
 * view model.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateCodeViewModel extends androidx.lifecycle.ViewModel {
  public androidx.lifecycle.MutableLiveData codeLiveData;
  public final ParentsCodePoller poller;
  public String statusMessage;
  public int pendingUserId;
  public boolean loading;
  public int pairingCode = -1;
  public long codeExpireTime = 0;
  public long codeReceivedTime = 0;

  /**
   * Created on first use and given 0 through setValue; createCode passes 1 before the request is sent.
   */
  public final androidx.lifecycle.MutableLiveData getCodeLiveData() {
    if (codeLiveData == null) {
      codeLiveData = new androidx.lifecycle.MutableLiveData();
      codeLiveData.setValue(0);
    }
    return codeLiveData;
  }

  public CreateCodeViewModel() {
    poller = new ParentsCodePoller();
  }

  public final void createCode(final int userId) {
    // The state is set before the request body is built, so observers see 1 even when building the
    // body fails.
    getCodeLiveData().setValue(1);
    final PurchaseCallbackHandler presenter = new PurchaseCallbackHandler(2, this);
    poller.presenter = presenter;
    HashMap requests = BabyMonitorApi.pendingRequests;
    JSONObject json = new JSONObject();
    int requestId;
    try {
      json.put("user_id", userId);
      requestId = BabyMonitorLib.requestApi("POST", "/codes", json.toString());
    } catch (JSONException e) {
      ErrorLog.logMessage(e, ErrorLog.startMessage(e, "createCodeRequest: JSON error: "), Log.ERROR, "Api");
      // On a JSON error no call is made, and -1 is stored and registered as the request id.
      requestId = -1;
    }

    poller.pendingRequestId = requestId;
    BabyMonitorApi.registerRequest(requestId, new PairingResponseHandler(poller, 0, presenter));
  }
}
