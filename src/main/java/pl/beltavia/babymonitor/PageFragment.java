/*
 * Onboarding page whose layout id and next page index are kept in the fragment's argument bundle,
 * so they survive re-creation of the fragment; inflateContent only defers to the parent.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class PageFragment extends OnboardingPageFragment {
    public static PageFragment newInstance(int layoutId, int nextPage) {
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_LAYOUT_ID", layoutId);
        arguments.putInt("ARG_NEXT_PAGE", nextPage);

        PageFragment pageFragment = new PageFragment();

        pageFragment.setArguments(arguments);

        return pageFragment;
    }

    @Override
    public final void inflateContent(LayoutInflater inflater, ViewGroup container) {
        super.inflateContent(inflater, container);
    }
}
