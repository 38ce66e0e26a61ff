/*
 * Builds a LiveData of one session's events, oldest first. It binds the session id into a Room
 * query and lets the invalidation tracker rerun DbCallable kind 1 whenever the events table
 * changes.
 */
package app.db;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class EventsForSessionQuery implements Callable {
    public final SessionRepository repository;
    public final long sessionId;

    public EventsForSessionQuery(SessionRepository repository, long sessionId) {
        this.repository = repository;
        this.sessionId = sessionId;
    }

    @Override
    public final Object call() {
        EventStore eventDao = this.repository.events;
        eventDao.getClass();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE session_id = ? ORDER BY timestamp ASC", 1);
        query.bindLong(1, this.sessionId);
        // The query is released by DbCallable.finalize, not here.
        return ((RoomDatabase)eventDao.database).getInvalidationTracker().createLiveData(new String[]{"events"}, new DbCallable(eventDao, 1, query));
    }
}
