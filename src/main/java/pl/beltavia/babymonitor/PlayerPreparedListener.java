package pl.beltavia.babymonitor;

import android.media.MediaPlayer;

/**
 * Actions 0 and 2 start the current player; 1 and any other value chain the next player behind it,
 * differing only in the completion listener attached.
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
  public final int action;
  public final LullabyPlayer owner;

  @Override
  public final void onPrepared(MediaPlayer mp) {
    int action = this.action;
    LullabyPlayer lull = this.owner;
    switch (action) {
      case 0:
        lull.currentPlayer.start();
        break;
      case 1:
        // Rewinding first makes the chained player start from the beginning.
        lull.nextPlayer.seekTo(0);
        lull.currentPlayer.setNextMediaPlayer(lull.nextPlayer);
        lull.currentPlayer.setOnCompletionListener(lull.firstCompletionListener);
        break;
      case 2:
        lull.currentPlayer.start();
        break;
      default:
        lull.nextPlayer.seekTo(0);
        lull.currentPlayer.setNextMediaPlayer(lull.nextPlayer);
        lull.currentPlayer.setOnCompletionListener(lull.secondCompletionListener);
    }
  }

  public PlayerPreparedListener(LullabyPlayer owner, int action) {
    this.action = action;
    this.owner = owner;
  }
}
