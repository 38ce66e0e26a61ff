package pl.beltavia.babymonitor;

import android.media.MediaPlayer;

/**
 * When a track ends, the next player becomes current before the finished one is released; action 0
 * then calls playNextTrack, others restartPlayback.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
  public final int action;
  public final LullabyPlayer owner;

  @Override
  public final void onCompletion(MediaPlayer mp) {
    int action = this.action;
    LullabyPlayer lull = this.owner;
    switch (action) {
      case 0:
        lull.currentPlayer = lull.nextPlayer;
        lull.playNextTrack();
        mp.release();
        break;
      default:
        lull.currentPlayer = lull.nextPlayer;
        lull.restartPlayback();
        mp.release();
    }

  }

  public PlayerCompletionListener(LullabyPlayer owner, int action) {
    this.action = action;
    this.owner = owner;
  }
}
