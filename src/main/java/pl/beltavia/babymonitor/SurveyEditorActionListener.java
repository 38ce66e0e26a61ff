/*
 * When the keyboard's Done action fires in the trial survey, focus is cleared from the third
 * answer field. The soft keyboard is hidden if some view still has focus, and the submit button
 * state is refreshed.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class SurveyEditorActionListener implements TextView.OnEditorActionListener {
	public final TrialSurveyActivity activity;

	public SurveyEditorActionListener(TrialSurveyActivity trialSurveyActivity) {
		this.activity = trialSurveyActivity;
	}

	@Override // android.widget.TextView.OnEditorActionListener
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			TrialSurveyActivity trialSurveyActivity = this.activity;
			trialSurveyActivity.answer3EditText.clearFocus();
			// getCurrentFocus supplies the window token. With no focused view there is no token,
			// so the keyboard is not hidden.
			if (trialSurveyActivity.getCurrentFocus() != null) {
				((InputMethodManager) trialSurveyActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(trialSurveyActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			TrialSurveyActivity.updateSubmitEnabled(trialSurveyActivity);
			// Returns false in every case, so the editor still applies its default handling of the
			// action.
			return false;
		}
		return false;
	}
}
