/*
 * Entry point to the app's Room data: it builds the AppDatabase once, keeps the event and session
 * DAOs, and exposes recentSessions as LiveData. Writes go to AppDatabase.executor, and
 * insertSession blocks on the Future for the new id.
 */
package app.db;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import pl.beltavia.babymonitor.BabyMonitorLib;
import pl.beltavia.babymonitor.db.AppDatabase;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class SessionRepository {
    public static SessionRepository instance;
    public final EventStore events;
    public final ComponentContainer sessions;
    public final LiveData recentSessions;

    public SessionRepository(Application application) {
        // The database is built only inside the lock and after a second null check, so a thread
        // that waited on the lock does not build another.
        if (AppDatabase.instance == null) {
            synchronized(AppDatabase.class) {
                if (AppDatabase.instance == null) {
                    Context applicationContext = application.getApplicationContext();
                    RoomDatabase.Builder builder = Room.databaseBuilder(applicationContext, AppDatabase.class, AppDatabase.NAME);
                    DatabaseCallback callback = AppDatabase.callback;
                    builder.addCallback(callback);
                    // With destructive fallback, a schema version that has no migration path makes
                    // Room recreate the database, dropping stored sessions and events.
                    builder.fallbackToDestructiveMigration();
                    AppDatabase.instance = (AppDatabase)builder.build();
                }
            }
        }

        AppDatabase database = AppDatabase.instance;
        this.events = database.eventDao();
        this.sessions = database.sessionDao();
        SessionDetailsDao detailsDao = database.sessionDetailsDao();
        detailsDao.getClass();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT sessions.session_id, start, MAX(timestamp) as stop, sessions.local FROM sessions LEFT JOIN events ON sessions.session_id = events.session_id WHERE local = ? GROUP BY sessions.session_id ORDER BY start DESC", 1);
        // Binding 0 keeps only sessions whose local flag is 0. stop is the newest event timestamp
        // per session, and the LiveData reruns the query whenever sessions or events change.
        query.bindLong(1, 0);
        this.recentSessions = ((RoomDatabase)detailsDao.database).getInvalidationTracker().createLiveData(new String[]{"sessions", "events"}, new DbCallable(detailsDao, 2, query));
    }

    public static SessionRepository getDatabase(Application application) {
        BabyMonitorLib.log(Log.DEBUG, "Repository", "getDatabase");
        if (instance == null) {
            synchronized(SessionRepository.class) {
                if (instance == null) {
                    instance = new SessionRepository(application);
                }
            }
        }

        return instance;
    }

    public void insertEvent(Event event) {
        // Returns without waiting; EventWriteTask runs the insert on the executor.
        AppDatabase.executor.execute(new EventWriteTask(this, event, 0));
    }

    /**
     * Blocks the calling thread until the executor finishes the insert. If the wait is interrupted
     * or the insert throws, the stack trace is printed and 0 is returned instead of an id.
     */
    public long insertSession(SessionRecord record) {
        Future future = AppDatabase.executor.submit(new DbCallable(this, 0, record));
        long sessionId = 0L;

        try {
            sessionId = (Long)future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return sessionId;
    }
}
