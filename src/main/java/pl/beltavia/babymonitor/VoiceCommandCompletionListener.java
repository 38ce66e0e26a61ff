/*
 * When a voice command finishes playing, stops and releases the manager's shared MediaPlayer and
 * clears the manager's reference to it. It then notifies the optional callback. Errors while
 * releasing are logged and swallowed, so onFinished still runs.
 */
package pl.beltavia.babymonitor;

import android.media.MediaPlayer;
import android.util.Log;

public final class VoiceCommandCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoiceCommandManager manager;
    public final VoiceCommandCallback callback;

    public VoiceCommandCompletionListener(final VoiceCommandManager manager, final VoiceCommandCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onCompletion(final MediaPlayer player) {

        BabyMonitorLib.log(Log.DEBUG, "VoiceCommandManager", "Playing completed");

        try {
            if (manager.player != null) {
                // A player that already completed is normally not playing; stop is called only if
                // it still is.
                if (manager.player.isPlaying()) {
                    manager.player.stop();
                }

                manager.player.release();
                manager.player = null;
            }
        }
        catch (Exception e) {
            BabyMonitorLib.log(Log.ERROR, "VoiceCommandManager", "onCompletion exception: " + e);
            e.printStackTrace();
        }

        if (this.callback != null) {
            this.callback.onFinished();
        }
    }
}
