/*
 * Ends a recording download in the image activity. It drops pending handler work, hides both
 * progress bars, then starts playback and refreshes the menu on success or shows a failure toast.
 * It also stores the fullscreen button state and has the activity apply it.
 */
package pl.beltavia.babymonitor;

import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import pl.beltavia.petmonitor.R;

public final class RecordingDownloadCallback implements StyledPlayerView.FullscreenButtonClickListener {
    public final ImageActivity activity;

    public RecordingDownloadCallback(ImageActivity activity) {
        this.activity = activity;
    }

    public final void finishDownload(boolean success) {
        // A null token removes every pending runnable and message on that handler.
        activity.handler.removeCallbacksAndMessages(null);

        if (BabyMonitorApp.instance.appMode == 0) {
            BabyMonitorLib.setAppMode(0);
        }

        activity.downloadProgressBar.setVisibility(View.GONE);
        activity.waitingProgressBar.setVisibility(View.GONE);

        if (success) {
            activity.startPlayback();
            activity.invalidateOptionsMenu();
        } else {
            Utils.showToast(
                    activity, activity.getString(R.string.failed_to_download_the_recording));
        }
    }

    @Override
    public final void onFullscreenButtonClick(boolean isFullScreen) {
        activity.fullscreen = isFullScreen;
        activity.updateFullscreen();
    }
}
