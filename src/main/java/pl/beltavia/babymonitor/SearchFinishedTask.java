/*
 * Runs when the WiFi device search ends: it logs whether a device was found, marks the activity as
 * waiting for sign-in and, if already signed in, opens the main activity at once. Otherwise it
 * shows the progress and status views and posts TaskRunnable(5, this) on the activity's handler to
 * run after 5000 ms.
 */
package pl.beltavia.babymonitor;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class SearchFinishedTask implements Runnable {
    public final IntroActivity activity;
    public final ProgressBar progressBar;
    public final TextView statusText;

    public SearchFinishedTask(IntroActivity introActivity, ProgressBar progressBar, TextView textView) {
        this.activity = introActivity;
        this.progressBar = progressBar;
        this.statusText = textView;
    }

    @Override
    public final void run() {
        BabyMonitorLib.log(Log.DEBUG, "IntroActivity", new StringBuilder().append("Searching devices in WiFi finished, found: ").append(IntroActivity.foundWiFiDevice != null).toString());
        this.activity.waitingForSignIn = true;
        if (BabyMonitorLib.isSignedIn()) {
            this.activity.startMainActivity();
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
        this.activity.handler.postDelayed(new TaskRunnable(5, this), 5000L);
    }
}
