package pl.beltavia.babymonitor;

import android.media.MediaPlayer;

/**
 * When a track ends, the next player becomes current before the finished one is released; action 0
 * then calls prepareNextResourcePass, others prepareNextFilePass.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
  public final int action;
  public final LullabyPlayer owner;

  @Override
  public final void onCompletion(MediaPlayer player) {
    int action = this.action;
    LullabyPlayer lullaby = this.owner;
    switch (action) {
      case 0:
        lullaby.currentPlayer = lullaby.nextPlayer;
        lullaby.prepareNextResourcePass();
        player.release();
        break;
      default:
        lullaby.currentPlayer = lullaby.nextPlayer;
        lullaby.prepareNextFilePass();
        player.release();
    }

  }

  public PlayerCompletionListener(LullabyPlayer owner, int action) {
    this.action = action;
    this.owner = owner;
  }
}
