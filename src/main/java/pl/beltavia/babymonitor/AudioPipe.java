/*
 * Holds one of several roles, picked by kind. Kind 1 plays audio through an AudioTrack driven by a
 * worker thread. The default branch of stop and terminate tear down an AudioRecord and its worker
 * thread. Kind 0, built by the four-argument constructor, runs the in-app review flow. The untyped
 * fields audioIo, worker and callback are cast at each use to the type that role stores, so
 * callers must fill them with matching objects before stop, terminate or onComplete runs. Both
 * teardown paths clear running before joining worker, and for the review role running records
 * whether the request came from a survey.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.concurrent.LinkedBlockingQueue;

public final class AudioPipe implements com.google.android.gms.tasks.OnCompleteListener {
  public final int kind;
  public boolean running;
  public Object audioIo;
  public Object worker;
  public Object callback;

  public AudioPipe(int kind) {
    this.kind = kind;
    // Kind 2 starts with no recorder, no thread and running false. Every other kind given to this
    // constructor, kind 1 included, gets the queue in callback instead and leaves audioIo and
    // worker null until the caller sets them.
    switch (kind) {
      case 2:
        audioIo = null;
        worker = null;
        running = false;
        break;
      default:
        // The queue is bounded at 20 entries.
        callback = new LinkedBlockingQueue<>(20);
        break;
    }
  }

  /**
   * Checks RECORD_AUDIO against the application context, so no Activity is needed, and returns
   * true only for PERMISSION_GRANTED.
   */
  public static boolean hasRecordPermission() {
    Context context = BabyMonitorApp.getAppContext();
    int result = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO);
    return result == PackageManager.PERMISSION_GRANTED;
  }

  public final void stop() {
    switch (kind) {
      case 1:
        BabyMonitorLib.log(Log.DEBUG, "AudioPlayer", "stop");
        // Only a worker that is still marked running is interrupted and joined. The track is
        // stopped and released in every case, so audioIo must already hold an AudioTrack.
        if (running) {
          running = false;
          ((Thread) worker).interrupt();
          // The join comes before the track is stopped and released, so the worker has exited by
          // the time the track goes away.
          try {
            ((Thread) worker).join();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        ((AudioTrack) audioIo).stop();
        ((AudioTrack) audioIo).release();
        break;
      default:
        BabyMonitorLib.log(Log.DEBUG, "AudioRecorder", "stop");
        // An IllegalStateException or an interrupted join skips the rest of the steps, and the
        // fields that were not yet cleared stay set.
        try {
          // The order is: clear the flag, stop recording, interrupt and join the thread, then
          // release. Fields are nulled as each is torn down, so a second call finds nulls and
          // skips those steps.
          running = false;
          if (audioIo != null) {
            ((AudioRecord) audioIo).stop();
          }
          if (worker != null) {
            ((Thread) worker).interrupt();
            ((Thread) worker).join();
            worker = null;
          }
          if (audioIo != null) {
            ((AudioRecord) audioIo).release();
            audioIo = null;
          }
        } catch (IllegalStateException | InterruptedException e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * Unlike stop, there is no interrupt and no null check, so both recorder and worker must be
   * set. The join waits for the worker to exit after running goes false.
   */
  public final void terminate() {
    BabyMonitorLib.log(Log.DEBUG, "AudioRecorder", "terminate");
    try {
      // An IllegalStateException or an interrupted join leaves the steps after it undone, with the
      // fields still set.
      running = false;
      ((AudioRecord) audioIo).stop();
      ((Thread) worker).join();
      worker = null;
      ((AudioRecord) audioIo).release();
      audioIo = null;
    } catch (IllegalStateException | InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Callback for the review-info request. On success it launches the review flow on the stored
   * Activity and chains a ReviewCompleteListener that carries the start time. On failure it logs
   * the exception and restarts the app only when a callback handler was supplied, which is the
   * same rule ReviewCompleteListener applies.
   */
  @Override
  public final void onComplete(com.google.android.gms.tasks.Task task) {
    if (task.isSuccessful()) {
      BabyMonitorLib.log(Log.DEBUG, "InAppReview", "requestReviewFlow - onComplete successful");

      // The time is taken before launchReviewFlow, so the duration the listener measures includes
      // the whole flow.
      long startTime = Utils.now();
      com.google.android.play.core.review.ReviewInfo reviewInfo = (com.google.android.play.core.review.ReviewInfo) task.getResult();
      com.google.android.play.core.review.ReviewManager manager = (com.google.android.play.core.review.ReviewManager) audioIo;
      Activity activity = (Activity) worker;
      com.google.android.gms.tasks.Task result = manager.launchReviewFlow(activity, reviewInfo);

      ReviewCompleteListener listener = new ReviewCompleteListener(this, startTime);
      result.addOnCompleteListener(listener);
    } else {
      BabyMonitorLib.log(Log.DEBUG, "InAppReview", "requestReviewFlow - onComplete failed: " + task.getException().toString());
      PurchaseCallbackHandler feedbackListener = (PurchaseCallbackHandler) callback;
      if (feedbackListener != null) {
        BabyMonitorApp.restartApp(0);
      }
    }
  }

  /**
   * Review-role constructor. audioIo holds the ReviewManager and worker the Activity. running
   * holds whether the request came from a survey, which ReviewCompleteListener reports as the
   * event source. callback decides whether the app restarts afterwards.
   */
  public AudioPipe(com.google.android.play.core.review.ReviewManager manager, Activity activity, boolean fromSurvey, PurchaseCallbackHandler callback) {
    this.kind = 0;
    this.audioIo = manager;
    this.worker = activity;
    this.running = fromSurvey;
    this.callback = callback;
  }
}
