/*
 * Applies server replies during parent-side pairing. A code-creation reply must be a 201 with
 * "code" and "expire". The code and its times are stored on the CreateCodeViewModel, the code live
 * data is set to 2, and the retry loop starts. Any failure sends the presenter to idle. For the
 * user-id update, a 200 marks the device paired and logs in again. In both outcomes the app mode
 * is reset, the app restarts and the activity finishes.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

/**
 * Kind 0 handles a code-creation reply for ParentsCodePoller. Any other kind handles the
 * user-id update for ParentsPairActivity.
 */
public final class PairingResponseHandler implements ApiResponseCallback {
	public final int kind;
	public final Object owner;
	public final Object extra;

	public PairingResponseHandler(Object owner, int kind, Object extra) {
		this.kind = kind;
		this.owner = owner;
		this.extra = extra;
	}

	@Override
	public final void onResponse(int statusCode, JSONObject response) {
		// Stays 2 unless the intent asked to show the add-device info, which gives 0.
		int restartMode = 2;
		switch (kind) {
			case 0:
				ParentsCodePoller poller = (ParentsCodePoller) owner;
				poller.pendingRequestId = 0;
				// A 201 with a body is the only success. A null body or any other status falls
				// through to idle.
				if (statusCode == 201 && response != null) {
					try {
						int code = response.getInt("code");
						// expire is scaled by 1000, so a value of 600 is stored as 600000.
						long expireTime = response.getLong("expire") * 1000L;
						PurchaseCallbackHandler presenter = (PurchaseCallbackHandler) extra;
						Object viewModel = presenter.owner;
						((CreateCodeViewModel) viewModel).pairingCode = code;
						((CreateCodeViewModel) viewModel).codeExpireTime = expireTime;
						((CreateCodeViewModel) viewModel).codeReceivedTime = Utils.now();
						((CreateCodeViewModel) presenter.owner).getCodeLiveData().setValue(2);
						((ParentsCodePoller) owner).scheduleRetry(code);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						BabyMonitorLib.log(Log.ERROR, "q2", "onMessage: " + e.getMessage());
						((PurchaseCallbackHandler) extra).enterIdleState();
						return;
					}
				}
				BabyMonitorLib.log(Log.ERROR, "q2", "codeRequestId: " + poller.pendingRequestId + ", statusCode: " + statusCode);
				((PurchaseCallbackHandler) extra).enterIdleState();
				return;
			default:
				if (statusCode == 200) {
					Activity activity = (Activity) extra;
					ParentsPairActivity pairingActivity = (ParentsPairActivity) owner;
					Utils.showToast(activity, pairingActivity.getString(R.string.device_was_paired_toast));
					LocalConfig config = BabyMonitorApp.getLocalConfig();
					config.paired = true;
					// The new user id comes from the view model's pendingUserId.
					config.userId = pairingActivity.viewModel.pendingUserId;
					config.sendToAmplitude(false);
					BabyMonitorLib.setLocalConfigNative(config);
					BabyMonitorLib.reloginRequest();
				} else {
					BabyMonitorLib.log(Log.ERROR, "ParentsPairActivity", "updateDeviceUserIdRequest failed, code: " + statusCode + ", data: " + response);
				}
				// Runs whether the update succeeded or failed.
				BabyMonitorApp.instance.setAppMode(0);
				Activity activity = (ParentsPairActivity) owner;
				if (activity.getIntent().getBooleanExtra("SHOW_ADD_DEVICE_INFO", false)) {
					restartMode = 0;
				}
				// The extras are dropped after the flag is read, so later reads of this intent
				// find none.
				activity.getIntent().replaceExtras((Bundle) null);
				BabyMonitorApp.restartApp(restartMode);
				activity.finish();
				return;
		}
	}

	@Override
	public final void onResponseArray(int statusCode, JSONArray response) {
	}
}
