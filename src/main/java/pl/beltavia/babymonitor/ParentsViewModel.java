package pl.beltavia.babymonitor;

import android.app.Application;

import app.db.SessionRepository;

/**
 * Keeps the database's recentSessions for the parents screen.
 */
public final class ParentsViewModel extends androidx.lifecycle.a_2 {
    public final z0.m0_2 database;

    public ParentsViewModel(Application app) {
        database = SessionRepository.getDatabase(app).recentSessions;
    }
}
