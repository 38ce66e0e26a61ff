package app.internal;

/** Sends the user on to a resolution, e.g. an activity started for a result. */
public abstract class RedirectAction {
    public abstract void redirect();
}
