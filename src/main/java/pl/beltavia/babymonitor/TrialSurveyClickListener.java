/*
 * Handles clicks in the trial survey. Action 0 acts as the back button. Any other action logs
 * TRIAL_SURVEY, shows a waiting dialog and posts the three answers as JSON to /surveys/trial.
 */
package pl.beltavia.babymonitor;

import android.util.Log;
import android.view.View;

import analytics.Analytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrialSurveyClickListener implements View.OnClickListener {
	public final int action;
	public final TrialSurveyActivity activity;

	public TrialSurveyClickListener(TrialSurveyActivity trialSurveyActivity, int action) {
		this.action = action;
		this.activity = trialSurveyActivity;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int action = this.action;
		TrialSurveyActivity trialSurveyActivity = this.activity;
		switch (action) {
			case 0:
				trialSurveyActivity.onBackPressed();
				return;
			default:
				Analytics.getInstance().logEvent("TRIAL_SURVEY", null);
				// The waiting dialog is shown before sending. The reply is handled by
				// ServerReplyCallback kind 5.
				ConfirmDialogHelper.showWaitingDialog(trialSurveyActivity, null, null, 0);
				// The answers are read after the dialog is shown. Empty fields are sent as empty
				// strings.
				String answer1 = trialSurveyActivity.answer1EditText.getText().toString();
				String answer2 = trialSurveyActivity.answer2EditText.getText().toString();
				String answer3 = trialSurveyActivity.answer3EditText.getText().toString();
				HashMap<Integer, ApiResponseCallback> pendingRequests = BabyMonitorApi.pendingRequests;
				JSONObject json = new JSONObject();
				// Stays -1 if building the JSON throws, and the callback is still registered under
				// that id.
				int requestId = -1;
				try {
					json.put("answer1", answer1);
					json.put("answer2", answer2);
					json.put("answer3", answer3);
					requestId = BabyMonitorLib.requestApi("POST", "/surveys/trial", json.toString());
				} catch (JSONException e) {
					ErrorLog.logMessage(e, ErrorLog.startMessage(e, "sendTrialSurvey: JSON error: "), Log.ERROR, "Api");
				}
				BabyMonitorApi.registerRequest(requestId, new ServerReplyCallback(5, this));
				return;
		}
	}
}
