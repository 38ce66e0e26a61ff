/*
 * Immutable start value and local flag for one session to insert.
 */
package app.db;

public final class SessionRecord {
    public final long start;
    public final boolean local;

    public SessionRecord(boolean local, long start) {
        this.start = start;
        this.local = local;
    }
}
