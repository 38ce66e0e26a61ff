/*
 * Serves the fragments of a TutorialPageSet to a ViewPager by index, with the page count equal to
 * the array length.
 */
package pl.beltavia.babymonitor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** Pager adapter over the tutorial's page set. */
public final class TutorialPagerAdapter extends FragmentPagerAdapter {
   public final TutorialPageSet pageSet;

   public TutorialPagerAdapter(FragmentManager fragmentManager, TutorialPageSet pageSet) {
      // Only the visible page is resumed, and the others stop at STARTED.
      super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      this.pageSet = pageSet;
   }

   @Override
   public Fragment getItem(int position) {
      return pageSet.fragments[position];
   }

   @Override
   public int getCount() {
      return pageSet.fragments.length;
   }
}
