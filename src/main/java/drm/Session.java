package drm;

/** A DRM session. */
public interface Session {
}
