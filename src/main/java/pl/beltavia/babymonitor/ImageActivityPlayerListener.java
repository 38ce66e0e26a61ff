package pl.beltavia.babymonitor;

import com.google.android.exoplayer2.Player;

/**
 * Player listener whose only handled event is onIsPlayingChanged; every other callback keeps Player.Listener's empty default.
 */
public final class ImageActivityPlayerListener implements Player.Listener {

    public final ImageActivity activity;

    public ImageActivityPlayerListener(ImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the flag into the device's audio output. Only applies when the activity has a device
     * and deviceFlagSet is true; otherwise the event is ignored.
     */
    @Override
    public void onIsPlayingChanged(boolean audioPlaying) {
        ParentsModeController device = this.activity.device;
        if (device != null && this.activity.deviceFlagSet) {
            AudioPlayback audioOutput = device.audioOutput;
            if (audioOutput != null) {
                audioOutput.muted = audioPlaying;
            }
        }
    }

}
