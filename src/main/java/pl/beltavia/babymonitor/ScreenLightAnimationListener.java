/*
 * Shows or hides the activity's screen light view around an animation. When visible is true the
 * view appears as the animation starts. Otherwise it disappears only when the animation ends, so
 * it stays on screen while animating.
 */
package pl.beltavia.babymonitor;

import android.view.View;
import android.view.animation.Animation;

public final class ScreenLightAnimationListener implements Animation.AnimationListener {
    public final BabyActivity activity;
    public final boolean visible;

    public ScreenLightAnimationListener(final BabyActivity activity, final boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (this.visible) {
            this.activity.screenLightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!this.visible) {
            this.activity.screenLightView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
