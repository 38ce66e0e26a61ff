package pl.beltavia.babymonitor;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a raw resource or a file in an endless gapless loop: while currentPlayer plays, nextPlayer
 * is prepared and chained behind it; when a pass ends the next one becomes current and a new next
 * is prepared (PlayerPreparedListener, PlayerCompletionListener).
 */
public final class LullabyPlayer {
    private static final String TAG = "LullabyPlayer";

    public final Context context;
    public final Uri uri;
    /** Prepared-listener actions of this source: 0/1 for a resource, 2/3 for a file. */
    public final int firstAction;
    public MediaPlayer currentPlayer;
    public MediaPlayer nextPlayer;
    public final MediaPlayer.OnCompletionListener firstCompletionListener = new PlayerCompletionListener(this, 0);
    public final MediaPlayer.OnCompletionListener secondCompletionListener = new PlayerCompletionListener(this, 1);

    public LullabyPlayer(Context context, int rawRes) {
        this.context = context;
        this.uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes);
        this.firstAction = 0;
    }

    public LullabyPlayer(Context context, String path) {
        this.context = context;
        this.uri = Uri.fromFile(new java.io.File(path));
        this.firstAction = 2;
    }

    public void start() {
        currentPlayer = createPlayer(firstAction);
        if (firstAction == 0) {
            prepareNextResourcePass();
        } else {
            prepareNextFilePass();
        }
    }

    /** Prepares the next pass of a resource. */
    public void prepareNextResourcePass() {
        nextPlayer = createPlayer(1);
    }

    /** Prepares the next pass of a file. */
    public void prepareNextFilePass() {
        nextPlayer = createPlayer(3);
    }

    public void stop() {
        for (MediaPlayer player : new MediaPlayer[] {currentPlayer, nextPlayer}) {
            if (player != null) {
                player.release();
            }
        }
        currentPlayer = null;
        nextPlayer = null;
    }

    private MediaPlayer createPlayer(int action) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setOnPreparedListener(new PlayerPreparedListener(this, action));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            BabyMonitorLib.log(Log.ERROR, TAG, "Cannot play " + uri + ": " + e);
        }
        return player;
    }
}
