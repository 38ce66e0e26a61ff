package drm;

import android.os.Looper;

import media.MediaFormat;

/** Hands out DRM sessions for protected formats. */
public interface SessionManager {
    int getCryptoType(MediaFormat format);

    SessionReference preacquireSession(EventDispatcher dispatcher, MediaFormat format);

    Session acquireSession(EventDispatcher dispatcher, MediaFormat format);

    void setPlayer(Looper looper, playback.PlayerToken player);
}
