/*
 * Onboarding page that shows the free trial days passed in its arguments, or an expired message
 * when that number is zero or less.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.beltavia.petmonitor.R;

public class FreeTrialFragment extends OnboardingPageFragment {
    public int freeDays;

    @Override
    public final void inflateContent(LayoutInflater inflater, ViewGroup parent) {
        super.inflateContent(inflater, parent);
        TextView infoTextView = (TextView) parent.findViewById(R.id.infoTextView);
        if (freeDays > 0)
            infoTextView.setText(getResources().getString(R.string.tutorial_free_trial, freeDays));
        else
            infoTextView.setText(R.string.tutorial_free_trial_expired);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is missing, which shows the expired text.
        freeDays = getArguments().getInt("ARG_FREE_DAYS");
    }
}
