package pl.beltavia.babymonitor;

/** The tutorial's pages, in order. */
public final class TutorialPageSet {
   public final OnboardingPageFragment[] fragments;

   public TutorialPageSet(OnboardingPageFragment[] fragments) {
      this.fragments = fragments;
   }
}
