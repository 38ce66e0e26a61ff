package pl.beltavia.babymonitor;

import android.view.animation.AlphaAnimation;

public final class TutorialPageListener implements k1.e_2 {
    public final TutorialActivity activity;

    /**
     * True from construction until the first settled scroll, so c calls b(0) at most once.
     */
    public boolean firstPage;

    public TutorialPageListener(TutorialActivity activity) {
        this.activity = activity;
        this.firstPage = true;
    }

    @Override
    public void a(int state) {}

    @Override
    public void b(int position) {
        // position must be a valid index into the page set's fragments.
        OnboardingPageFragment fragment =
                activity.pagerAdapter.pageSet.fragments[position];
        if (fragment.pageVisible && fragment.fadeLayout != null) {
            // Clearing the flag means a page is handled only once.
            fragment.pageVisible = false;

            AlphaAnimation fade = new AlphaAnimation(0, 1);
            fade.setDuration(1500);
        }
    }

    @Override
    public void c(float positionOffset, int position, int positionOffsetPixels) {
        // The first page gets no selection callback, so select it on the first settled scroll
        if (firstPage && positionOffset == 0 && positionOffsetPixels == 0) {
            b(0);
            firstPage = false;
        }
    }
}
