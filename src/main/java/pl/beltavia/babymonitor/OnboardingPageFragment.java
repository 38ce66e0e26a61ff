/*
 * Shows one onboarding page whose layout id and next page come from the fragment arguments.
 * onCreateView wraps the page in a new FrameLayout. On a configuration change that same container
 * is emptied and inflated again, so the resources for the new configuration are picked up. Clicks
 * on the next button go to ActionClickListener kind 2 together with this fragment.
 */
package pl.beltavia.babymonitor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import pl.beltavia.petmonitor.R;

public class OnboardingPageFragment extends androidx.fragment.app.Fragment {
	public int layoutId;
	public ConstraintLayout fadeLayout;
	/**
	 * 0 marks the last page, whose button text becomes R.string.ready.
	 */
	public int nextPage;
	public boolean fadePending = true;

	public void inflateContent(LayoutInflater inflater, ViewGroup parent) {
		// Old views are removed first, so inflating again does not stack a second copy of the
		// page.
		parent.removeAllViewsInLayout();
		// Inflating into a parent attaches the layout and returns the parent, so view is the
		// container and findViewById searches the whole page.
		View view = inflater.inflate(this.layoutId, parent);
		this.fadeLayout = (ConstraintLayout) parent.findViewById(R.id.fadeConstraintLayout);
		Button button = (Button) view.findViewById(R.id.nextButton);
		if (this.nextPage == 0) {
			button.setText(R.string.ready);
		}
		button.setOnClickListener(new ActionClickListener(2, this));
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// getView() is the FrameLayout that onCreateView returned, so the page is rebuilt in
		// place.
		inflateContent(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	// Reads the page layout and the next page from the fragment arguments.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before the fragment is created. If they are missing,
		// getArguments() returns null and this line throws.
		this.layoutId = getArguments().getInt("ARG_LAYOUT_ID");
		this.nextPage = getArguments().getInt("ARG_NEXT_PAGE");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frameLayout = new FrameLayout(getActivity());
		inflateContent(inflater, frameLayout);
		return frameLayout;
	}
}
