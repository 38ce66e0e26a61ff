/*
 * Exposes the session database's recentSessions LiveData, looked up once at construction with the
 * application, so a screen can observe it.
 */
package pl.beltavia.babymonitor;

import android.app.Application;

import app.db.SessionRepository;

/**
 * Keeps the database's recentSessions for the parents screen.
 */
public final class HistoryViewModel extends androidx.lifecycle.AndroidViewModel {
    public final androidx.lifecycle.LiveData database;

    public HistoryViewModel(Application app) {
        super(app);
        database = SessionRepository.getDatabase(app).recentSessions;
    }
}
