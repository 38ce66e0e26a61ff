/*
 * Finishes show and hide animations on two activities: variants 0 and 1 expect a ParentsActivity
 * owner and any other variant a BabyActivity, so a mismatched owner fails the cast. Variant 0
 * hides the flash layer at the end, variant 1 switches parent video and the screensaver layer, and
 * the other variant shows or hides the dimmed image and sets the screen mode.
 */
package pl.beltavia.babymonitor;

import android.view.View;
import android.view.animation.Animation;

public final class VisibilityAnimationListener implements Animation.AnimationListener {
    public final int variant;
    public final androidx.appcompat.app.AppCompatActivity owner;

    public VisibilityAnimationListener(androidx.appcompat.app.AppCompatActivity owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int variant = this.variant;
        androidx.appcompat.app.AppCompatActivity owner = this.owner;
        switch (variant) {
            case 0:
                ((ParentsActivity) owner).flashFrameLayout.setVisibility(View.GONE);
                return;
            case 1:
                ParentsActivity parentsActivity = (ParentsActivity) owner;
                // When the screensaver is visible at the end, parent video is turned off and its
                // surface hidden; otherwise the screensaver layer itself is removed.
                if (parentsActivity.screensaverVisible) {
                    parentsActivity.parentsMode.getClass();
                    BabyMonitorLib.parentVideoEnable(false);
                    parentsActivity.bufferSurfaceView.setVisibility(View.GONE);
                    return;
                }
                parentsActivity.screensaverFrameLayout.setVisibility(View.GONE);
                return;
            default:
                BabyActivity babyActivity = (BabyActivity) owner;
                // The dimmed image is hidden only after an undim animation ends, so it stays on
                // screen for the whole fade.
                if (!babyActivity.screenDimmed) {
                    babyActivity.dimmedImageView.setVisibility(View.INVISIBLE);
                }
                babyActivity.setScreenMode(babyActivity.screenDimmed ? 1 : 3);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int variant = this.variant;
        androidx.appcompat.app.AppCompatActivity owner = this.owner;
        switch (variant) {
            case 1:
                ParentsActivity parentsActivity = (ParentsActivity) owner;
                // Parent video is enabled at the start while the screensaver is not visible, so
                // video is already on as the animation plays.
                if (!parentsActivity.screensaverVisible) {
                    parentsActivity.parentsMode.getClass();
                    BabyMonitorLib.parentVideoEnable(true);
                    return;
                }
                return;
            default:
                BabyActivity babyActivity = (BabyActivity) owner;
                // A dimming animation shows the dimmed image from its first frame.
                if (babyActivity.screenDimmed) {
                    babyActivity.dimmedImageView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 0:
                return;
        }
    }
}
