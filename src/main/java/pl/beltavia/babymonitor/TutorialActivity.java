/*
 * Builds the three tutorial pages once in onCreate and wraps them in a TutorialPageSet for the
 * pager adapter. It then attaches a page-change listener to the pager. The last page gets its
 * layout, a next-page value of 0 and the trial's remaining whole days as fragment arguments.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import pl.beltavia.petmonitor.R;

/**
 * First-run tutorial: a few pages in a pager, the last one about the free trial. Its button opens
 * the main screen (ActionClickListener 2).
 */
public class TutorialActivity extends AppCompatActivity {

   public ViewPager viewPager;
   public TutorialPagerAdapter pagerAdapter;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      BabyMonitorLib.log(Log.DEBUG, "TutorialActivity", "onCreate");

      BabyMonitorApp.applyLanguage(this);

      setContentView(R.layout.activity_tutorial);

      OnboardingPageFragment[] fragments = new OnboardingPageFragment[]{
            PageFragment.newInstance(R.layout.tutorial_page_baby, 1),
            PageFragment.newInstance(R.layout.tutorial_page_parents, 2),
            newFreeTrialPage()};
      pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), new TutorialPageSet(fragments));

      viewPager = findViewById(R.id.viewPager);
      viewPager.setAdapter(pagerAdapter);
      viewPager.addOnPageChangeListener(new TutorialPageListener(this));
   }

   /** The last page: days left of the trial (0 when none is left). */
   private static FreeTrialFragment newFreeTrialPage() {
      // Measured against Utils.now(), which is epoch milliseconds, so this is zero or negative
      // once the expiry has passed.
      long left = BabyMonitorApp.getLocalConfig().trialExpire - Utils.now();
      Bundle arguments = new Bundle();
      arguments.putInt("ARG_LAYOUT_ID", R.layout.tutorial_page_free_trial);
      arguments.putInt("ARG_NEXT_PAGE", 0);
      // Rounds up to whole days: 1 ms left gives 1, 86400000 gives 1 and 86400001 gives 2, while
      // an expired trial gives 0.
      arguments.putInt("ARG_FREE_DAYS", left > 0 ? (int) ((left + 86399999L) / 86400000L) : 0);
      FreeTrialFragment fragment = new FreeTrialFragment();
      fragment.setArguments(arguments);
      return fragment;
   }
}
