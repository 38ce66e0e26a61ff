/*
 * Reacts to a lullaby player finishing preparation. Actions 0 and 2 start the current player.
 * Action 1 and any other queue the next player behind the current one with setNextMediaPlayer,
 * then attach the first or the second completion listener.
 */
package pl.beltavia.babymonitor;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
  public final int action;
  public final LullabyPlayer lullaby;

  @Override
  public final void onPrepared(MediaPlayer mp) {
    switch (action) {
      case 0:
        lullaby.currentPlayer.start();
        break;
      case 1:
        // Seeking to 0 before chaining makes the next track begin from its start.
        lullaby.nextPlayer.seekTo(0);
        lullaby.currentPlayer.setNextMediaPlayer(lullaby.nextPlayer);
        lullaby.currentPlayer.setOnCompletionListener(lullaby.firstCompletionListener);
        break;
      case 2:
        lullaby.currentPlayer.start();
        break;
      default:
        lullaby.nextPlayer.seekTo(0);
        lullaby.currentPlayer.setNextMediaPlayer(lullaby.nextPlayer);
        lullaby.currentPlayer.setOnCompletionListener(lullaby.secondCompletionListener);
    }
  }

  public PlayerPreparedListener(LullabyPlayer lullaby, int action) {
    this.action = action;
    this.lullaby = lullaby;
  }
}
