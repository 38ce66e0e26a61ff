package drm;

import android.os.Looper;

import com.google.android.exoplayer2.Format;

/** Hands out DRM sessions for protected formats. */
public interface SessionManager {
    int getCryptoType(Format format);

    SessionReference preacquireSession(EventDispatcher dispatcher, Format format);

    Session acquireSession(EventDispatcher dispatcher, Format format);

    void setPlayer(Looper looper, playback.PlayerToken player);
}
