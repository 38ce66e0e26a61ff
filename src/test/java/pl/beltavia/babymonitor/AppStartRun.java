/*
 * Drives the app's first launch and walks the chain of activities it starts, one hop at a time.
 * The loop visits at most four screens, stops early when nothing new is started, and the test
 * passes only if the last screen reached is TutorialActivity.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app (README): launches the manifest's launcher activity with the stand-ins, lets the
 * main looper run, follows the screens it opens, prints their texts and writes a PNG of each
 * (target/start-N-Screen.png).
 * Run it alone with: mvn -B -q test -Dtest=AppStartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

    @After
    public void tearDown() throws Exception {
        // TestApp.stop runs after the test, even a failing one, so the next test starts from a
        // stopped app.
        TestApp.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent is handed over, but the class built is IntroActivity regardless of
        // the intent's component.
        Activity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        for (int hop = 0; ; hop++) {
            Activity current = activity;
            // The one-element array and the final copy of the activity let the lambda store the
            // started intent while the looper idles.
            Intent[] next = new Intent[1];
            // Idles the main looper until this activity starts another or 8000 ms pass; a timeout
            // just leaves next[0] null, which ends the loop after this screen.
            TestApp.idleUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, 8000);
            print(activity);
            screenshot(activity, "target/start-" + hop + "-" + activity.getClass().getSimpleName() + ".png");
            // An intent without a component cannot be mapped to a class, and hop 3 caps the walk
            // at four screens: 0, 1, 2 and 3.
            if (next[0] == null || next[0].getComponent() == null || hop == 3) {
                break;
            }
            // The next class is loaded by the name in the started intent and built with that same
            // intent.
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next[0]).setup().get();
        }
        assertTrue("a first run reaches the tutorial", activity instanceof TutorialActivity);
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window that has not been laid out
        // still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target directory.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print too, and empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
