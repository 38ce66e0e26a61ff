/*
 * Runs a progress bar backwards from an animation: each frame's integer value is subtracted from
 * 5000, so a value of 1200 shows progress 3800.
 */
package pl.beltavia.babymonitor;

import android.animation.ValueAnimator;

public final class ParentsProgressListener implements ValueAnimator.AnimatorUpdateListener {

	public final ParentsActivity activity;

	public ParentsProgressListener(final ParentsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		final int level = (int) animation.getAnimatedValue();
		activity.audioOnEventProgress.setProgress(5000 - level);
	}
}
