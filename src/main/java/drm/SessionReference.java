package drm;

/** A pre-acquired session; EMPTY holds none. */
public class SessionReference {
    public static final SessionReference EMPTY = new SessionReference();
}
