package drm;

/** A session that failed from the start. */
public class ErrorStateSession implements Session {
    public final SessionException error;

    public ErrorStateSession(SessionException error) {
        this.error = error;
    }
}
