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
     * and liveAudioWasOn is true; otherwise the event is ignored.
     */
    @Override
    public void onIsPlayingChanged(boolean audioPlaying) {
        ParentsModeController parentsMode = this.activity.parentsMode;
        if (parentsMode != null && this.activity.liveAudioWasOn) {
            AudioPlayback audioOutput = parentsMode.audioOutput;
            if (audioOutput != null) {
                audioOutput.muted = audioPlaying;
            }
        }
    }

}
