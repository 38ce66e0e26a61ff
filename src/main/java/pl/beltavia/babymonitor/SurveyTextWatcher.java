/*
 * Refreshes the trial survey's submit button through updateSubmitEnabled on every text change. The
 * before and after hooks do nothing.
 */
package pl.beltavia.babymonitor;

import android.text.Editable;
import android.text.TextWatcher;

public final class SurveyTextWatcher implements TextWatcher {
	public final TrialSurveyActivity activity;

	public SurveyTextWatcher(TrialSurveyActivity trialSurveyActivity) {
		this.activity = trialSurveyActivity;
	}

	@Override // android.text.TextWatcher
	public final void afterTextChanged(Editable editable) {
	}

	@Override // android.text.TextWatcher
	public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override // android.text.TextWatcher
	public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Runs for every edit, including text set from code, so the submit state follows the
		// field's current contents.
		TrialSurveyActivity.updateSubmitEnabled(this.activity);
	}
}
