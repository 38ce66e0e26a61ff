/*
 * Finishes the in-app review flow that AudioPipe.onComplete launches, measuring the flow's
 * duration from the start time captured before the launch.
 */
package pl.beltavia.babymonitor;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the launched review flow. It logs the duration, stores the request time and sends a
 * REVIEW event, whatever task.isSuccessful() returned.
 */
public final class ReviewCompleteListener implements com.google.android.gms.tasks.OnCompleteListener {
  public final AudioPipe reviewHelper;
  public final long startTime;

  public ReviewCompleteListener(AudioPipe reviewHelper, long startTime) {
    this.reviewHelper = reviewHelper;
    this.startTime = startTime;
  }

  @Override
  public final void onComplete(com.google.android.gms.tasks.Task task) {
    AudioPipe reviewHelper = this.reviewHelper;
    long currentTime = Utils.now();
    // The log divides the duration by 1000 and labels it in seconds, so 2500 is shown as 2.5s.
    long duration = currentTime - this.startTime;
    BabyMonitorLib.log(Log.DEBUG,
        "InAppReview",
        "launchReviewFlow - onComplete successful: " + task.isSuccessful() + ", duration: " + duration / 1000d + "s");

    // Store last request time
    long time = Utils.now();
    // A second Utils.now reading is stored under last_review_request. apply writes it
    // asynchronously.
    SharedPreferences.Editor preferences = Utils.getPreferences().edit();
    preferences.putLong("last_review_request", time);
    preferences.apply();

    JSONObject json = new JSONObject();
    try {
      json.put("duration", duration);
      // The source is "survey" when the AudioPipe's running flag, set from fromSurvey, is true,
      // and "config" otherwise.
      json.put("source", reviewHelper.running ? "survey" : "config");
    } catch (JSONException e) {
      // On a JSON error the event below is still sent, holding any keys added before the failure.
      ErrorLog.logMessage(e, ErrorLog.startMessage(e, "askForReview: REVIEW JSON error: "), Log.ERROR, "InAppReview");
    }
    analytics.Analytics.getInstance().logEvent("REVIEW", json);

    PurchaseCallbackHandler callback = (PurchaseCallbackHandler) reviewHelper.callback;
    // The same rule as the failed-request path: the app restarts only when a callback handler was
    // supplied.
    if (callback != null) {
      BabyMonitorApp.restartApp(0);
    }
  }
}
