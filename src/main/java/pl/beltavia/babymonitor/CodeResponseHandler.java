/*
 * Routes a reply to a /codes request by kind. Kind 0 serves the parents' poller, kind 1 finishes
 * pairing on the baby side, and any other kind hands the reply to the requester's own onResponse.
 * Every branch first sets pendingRequestId to 0, so a later cancelPending does not cancel a
 * request that has already been answered.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import analytics.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CodeResponseHandler implements ApiResponseCallback {
	/**
	 * requestCode creates this handler with kind 2, so its replies take the default branch.
	 */
	public final int kind;
	public final PairingCodeRequester requester;
	/**
	 * The code that was requested. In kind 1 it becomes the new paired user id.
	 */
	public final int codeUserId;

	public CodeResponseHandler(PairingCodeRequester pairingCodeRequester, int codeUserId, int kind) {
		this.kind = kind;
		this.requester = pairingCodeRequester;
		this.codeUserId = codeUserId;
	}

	@Override
	public final void onResponse(int statusCode, JSONObject response) {
		switch (kind) {
			case 0:
				ParentsCodePoller parentsPoller = (ParentsCodePoller) requester;
				parentsPoller.pendingRequestId = 0;
				// On a 200, kind 0 requests the same code again through requestCode. That call
				// registers a kind 2 handler, so the next reply goes to the default branch.
				if (statusCode == 200) {
					parentsPoller.requestCode(codeUserId);
					return;
				}
				BabyMonitorLib.log(Log.DEBUG, "q2", "Wrong status code: " + statusCode);
				// Any status other than 200 sends the parents' presenter back to idle.
				parentsPoller.presenter.enterIdleState();
				return;
			case 1:
				BabyCodePoller babyPoller = (BabyCodePoller) requester;
				babyPoller.pendingRequestId = 0;
				if (statusCode == 200) {
					BabyMonitorLib.log(Log.DEBUG, "s2", "Finished, codeUserId: " + codeUserId);
					PairingRequest request = babyPoller.request;
					((StateViewModel) request.viewModel).pairedUserId = codeUserId;
					BabyMonitorLib.log(Log.DEBUG, "BabyPairViewModel", "onFinish: new userId: " + codeUserId + ", old userId: " + request.userId);
					// A changed user id sets state 5 and sends an update whose reply goes to
					// ServerReplyCallback kind 6. An unchanged id sets state 7 and logs
					// PAIRED_IN.
					if (codeUserId != request.userId) {
						((StateViewModel) request.viewModel).pairingState.setValue(5);
						BabyMonitorApi.registerRequest(BabyMonitorApi.updateDeviceUserId(request.deviceId, codeUserId, request.code), new ServerReplyCallback(6, request));
						return;
					} else {
						((StateViewModel) request.viewModel).pairingState.setValue(7);
						JSONObject properties = new JSONObject();
						try {
							// The source is "device" when skipBabyMode is set and "baby"
							// otherwise. If building the JSON fails, the error is logged and the
							// event is still sent.
							properties.put("source", (((StateViewModel) request.viewModel).skipBabyMode ? "device" : "baby"));
						} catch (JSONException e) {
							ErrorLog.logMessage(e, ErrorLog.startMessage(e, "PAIRED_IN.source JSON error: "), Log.ERROR, "BabyPairViewModel");
						}
						Analytics.getInstance().logEvent("PAIRED_IN", properties);
						return;
					}
				}
				// In kind 1, any status other than 200 marks the pairing request as failed.
				BabyMonitorLib.log(Log.DEBUG, "s2", "Finished error? " + statusCode);
				babyPoller.request.pairingFailed();
				return;
			default:
				requester.pendingRequestId = 0;
				// pendingCode is reset to -1 before the subclass runs, so it stays -1 unless the
				// subclass calls scheduleRetry again.
				requester.pendingCode = -1;
				requester.onResponse(codeUserId, statusCode, response);
				return;
		}
	}

	/**
	 * Array replies are ignored.
	 */
	@Override
	public final void onResponseArray(int statusCode, JSONArray response) {
	}
}
