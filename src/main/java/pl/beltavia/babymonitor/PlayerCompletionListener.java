package pl.beltavia.babymonitor;

import android.media.MediaPlayer;

/**
 * When a track ends, the next player becomes current before the finished one is released; action 0
 * then calls prepareNextResourcePass, others prepareNextFilePass.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
  public final int action;
  public final LullabyPlayer lullaby;

  @Override
  public final void onCompletion(MediaPlayer mp) {
    switch (action) {
      case 0:
        lullaby.currentPlayer = lullaby.nextPlayer;
        lullaby.prepareNextResourcePass();
        mp.release();
        break;
      default:
        lullaby.currentPlayer = lullaby.nextPlayer;
        lullaby.prepareNextFilePass();
        mp.release();
    }

  }

  public PlayerCompletionListener(LullabyPlayer lullaby, int action) {
    this.action = action;
    this.lullaby = lullaby;
  }
}
