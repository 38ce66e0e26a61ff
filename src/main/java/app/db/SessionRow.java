/*
 * Mutable result row of the recent-sessions query, filled by DbCallable.
 */
package app.db;

public final class SessionRow {
    public long sessionId;
    public long start;
    public long stop;
    public boolean local;
}
