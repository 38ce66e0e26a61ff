/*
 * Runnable posted for a BabyActivity; the mode fixed at construction picks its job. Mode 0 dims
 * the screen once, and only if it is not already dimmed. Any other mode refreshes the sound level
 * meter and reposts itself on the activity's main handler every 100 ms.
 */
package pl.beltavia.babymonitor;

public final class BabyActivityTask implements Runnable {
    public final BabyActivity activity;

    /**
     * 0 - dim the screen
     * other - update the sound level meter
     */
    public final int mode;

    public BabyActivityTask(final BabyActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final int lightMode = this.activity.lightMode;

                if (!this.activity.screenDimmed) {
                    // Light mode 2 switches the screen mode at once; every other light mode fades
                    // through the dimming animation instead.
                    if (lightMode == 2) {
                        this.activity.setScreenMode(2);
                    }
                    else {
                        this.activity.animateDimming();
                    }
                }
                break;
            }
            default: {
                final SharedConfig config = (SharedConfig) BabyMonitorApp.instance.configHolder.owner;

                final short soundLevel = BabyMonitorLib.getSoundLevel();
                // Example: a level of 1000 at sensitivity 40 gives 40000, which is capped to
                // 32767, so the meter shows 1.0. The cap keeps the fraction from going above 1.0.
                final int amplifiedLevel = Math.min(soundLevel * config.audioSensitivity, 32767);

                this.activity.soundLevelView.setSoundLevel(amplifiedLevel / 32767.0);
                this.activity.mainHandler.postDelayed(this, 100L);
            }
        }
    }
}
