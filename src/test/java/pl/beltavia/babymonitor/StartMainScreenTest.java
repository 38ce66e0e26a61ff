/*
 * Covers the first run through the splash screen and the three-page tutorial, and then the main
 * screen of a signed-in device. The main screen tests check its baby, parents and settings
 * buttons, the Do Not Disturb warning a paired device sees before baby mode, and the double back
 * press that exits. startMain signs in through TestApp before building MainActivity. The tutorial
 * test instead starts IntroActivity without signing in and waits for the sign-in to happen on its
 * own. startedClass takes the next started intent from the activity's shadow, so successive calls
 * see the launches in order.
 */
package pl.beltavia.babymonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.Analytics;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.beltavia.petmonitor.R;

/** The first-run tutorial and the main screen (mode chooser). */
@RunWith(RobolectricTestRunner.class)
public class StartMainScreenTest {

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    private static MainActivity startMain() throws Exception {
        TestApp.signedIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String startedClass(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheTutorialWhoseLastPageOpensTheMainScreen() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();   // signs in meanwhile
        Intent[] started = new Intent[1];
        // Polls for up to 8000 ms. The intent is stored in a one-element array because a lambda
        // cannot assign to a local variable.
        assertTrue(TestApp.runUntil(() -> (started[0] = shadowOf(intro).getNextStartedActivity()) != null, 8000));
        Intent tutorialIntent = started[0];
        assertTrue(BabyMonitorLib.isSignedIn());
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        // The next button on page 0 and page 1 moves the pager to item 1 and item 2. The looper is
        // idled after each click so the page change is applied before it is checked.
        OnboardingPageFragment[] pages = tutorial.pagerAdapter.pageSet.fragments;
        pages[0].getView().findViewById(R.id.nextButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, tutorial.viewPager.getCurrentItem());
        pages[1].getView().findViewById(R.id.nextButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, tutorial.viewPager.getCurrentItem());

        Button ready = pages[2].getView().findViewById(R.id.nextButton);
        assertEquals(tutorial.getString(R.string.ready), ready.getText().toString());
        // On the last page, the button reads "ready" and the info text shows the trial-expired
        // message.
        assertEquals(tutorial.getString(R.string.tutorial_free_trial_expired),
                ((TextView) pages[2].getView().findViewById(R.id.infoTextView)).getText().toString());
        ready.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertFalse(BabyMonitorApp.instance.notLoggedIn);
        // Equality on the whole list also asserts that no other events were logged, and that these
        // two came in this order.
        assertEquals(Arrays.asList("TUTORIAL", "TUTORIAL_FINISHED"), Analytics.getInstance().events);
    }

    @Test
    public void mainScreenButtonsOfAnUnpairedDeviceOpenPairingAndSettings() throws Exception {
        MainActivity main = startMain();

        main.findViewById(R.id.babyLayout).performClick();
        assertEquals(BabyPairActivity.class.getName(), startedClass(main));
        assertEquals(3, BabyMonitorApp.instance.appMode);

        main.findViewById(R.id.parentsLayout).performClick();
        assertEquals(ParentsPairActivity.class.getName(), startedClass(main));
        assertEquals(4, BabyMonitorApp.instance.appMode);

        main.findViewById(R.id.settingsImageButton).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(main));
        // containsAll ignores order and any extra events, unlike the exact list check in the
        // tutorial test.
        assertTrue(Analytics.getInstance().events.containsAll(Arrays.asList("BABY_PAIR", "PARENTS_PAIR", "SETTINGS")));
    }

    @Test
    public void pairedBabyButtonShowsTheDoNotDisturbWarningFirstWithoutPolicyAccess() throws Exception {
        // Set before startMain, so the main screen is built for a paired device.
        BabyMonitorApp.getLocalConfig().paired = true;
        MainActivity main = startMain();

        main.findViewById(R.id.babyLayout).performClick();
        // The warning is started for a result, and appMode stays 0 until that result comes back.
        Intent warning = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DoNotDisturbActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(0, BabyMonitorApp.instance.appMode);

        // Even a cancelled result moves on to BabyActivity, and the app is then in mode 1.
        shadowOf(main).receiveResult(warning, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(BabyActivity.class.getName(), startedClass(main));
        assertEquals(1, BabyMonitorApp.instance.appMode);
        // Puts the app back in mode 0, the mode it had before the click.
        BabyMonitorApp.instance.setAppMode(0);
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        MainActivity main = startMain();

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());

        // Moving the first press 2500 ms into the past puts it outside the two-second window. This
        // press then counts as a new first press and shows a second toast. The third press follows
        // within the window and finishes the activity.
        main.lastBackPressTime -= 2500;   // the first press was 2.5 s ago
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
