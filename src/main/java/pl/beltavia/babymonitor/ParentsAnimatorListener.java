/*
 * Ties an animator's lifecycle to a progress indicator on ParentsActivity: the indicator is shown
 * when the animation starts and hidden when it ends or is cancelled.
 */
package pl.beltavia.babymonitor;

import android.animation.Animator;
import android.view.View;

public final class ParentsAnimatorListener implements Animator.AnimatorListener {
    public final ParentsActivity activity;

    public ParentsAnimatorListener(ParentsActivity parentsActivity) {
        this.activity = parentsActivity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.activity.audioOnEventProgress.setVisibility(View.GONE);
        // Clearing the activity's reference marks that no audio event animation is running.
        this.activity.audioEventAnimator = null;
        // Listening is turned off only when audio is disabled in the local config; the volume
        // button is then refreshed to match.
        if (!BabyMonitorApp.getLocalConfig().enableAudio) {
            this.activity.parentsMode.setListening(false);
        }
        this.activity.updateVolumeButton();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Performs the same cleanup as onAnimationCancel.
        this.activity.audioOnEventProgress.setVisibility(View.GONE);
        this.activity.audioEventAnimator = null;
        if (!BabyMonitorApp.getLocalConfig().enableAudio) {
            this.activity.parentsMode.setListening(false);
        }
        this.activity.updateVolumeButton();
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.activity.audioOnEventProgress.setVisibility(View.VISIBLE);
    }
}
