package app.db;

import pl.beltavia.babymonitor.db.AppDatabase;

/**
 * Reads the recent-sessions rows (SessionRow) through DbCallable kind 2.
 */
public final class SessionDetailsDao {
    public final Object database;

    public SessionDetailsDao(AppDatabase database) {
        this.database = database;
    }
}
