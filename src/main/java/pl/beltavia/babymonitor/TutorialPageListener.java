package pl.beltavia.babymonitor;

import android.view.animation.AlphaAnimation;

import androidx.viewpager.widget.ViewPager;

public final class TutorialPageListener implements ViewPager.OnPageChangeListener {
    public final TutorialActivity activity;

    /**
     * True until the first settled scroll, so onPageScrolled calls onPageSelected(0) at most once.
     */
    public boolean firstPage;

    public TutorialPageListener(TutorialActivity activity) {
        this.activity = activity;
        this.firstPage = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // position must be a valid index into the page set's fragments.
        OnboardingPageFragment fragment =
                activity.pagerAdapter.pageSet.fragments[position];
        if (fragment.fadePending && fragment.fadeLayout != null) {
            // Clearing the flag means a page is handled only once.
            fragment.fadePending = false;

            AlphaAnimation fade = new AlphaAnimation(0, 1);
            fade.setDuration(1500);
            fragment.fadeLayout.startAnimation(fade);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The first page gets no selection callback, so select it on the first settled scroll
        if (firstPage && positionOffset == 0 && positionOffsetPixels == 0) {
            onPageSelected(0);
            firstPage = false;
        }
    }
}
