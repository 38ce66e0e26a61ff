package app.db;

import java.util.concurrent.Callable;

import z0.h0_2;
import z0.k0_2;

/**
 * Builds the per-session event query. Rows come back oldest first because of the ascending
 * timestamp order.
 */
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
        k0_2 query = k0_2.x(1, "SELECT * FROM events WHERE session_id = ? ORDER BY timestamp ASC");
        query.r(1, this.sessionId);
        // Only the events table is named, which matches the single table the SQL reads.
        return ((h0_2)eventDao.database).getInvalidationTracker().createLiveData(new String[]{"events"}, new DbCallable(eventDao, 1, query));
    }
}
