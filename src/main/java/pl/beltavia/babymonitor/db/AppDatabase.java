package pl.beltavia.babymonitor.db;

import app.db.ComponentContainer;
import app.db.DatabaseCallback;
import app.db.EventStore;
import app.db.SessionDetailsDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.RoomDatabase;

/**
 * The Room database of sessions and events (schema version 7). Every read and write runs on the
 * one single-thread executor, known under three names, so writes keep their order.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static final String NAME = "babymonitor.db";
    public static volatile AppDatabase instance;
    public static final DatabaseCallback callback = new DatabaseCallback();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final ExecutorService databaseWriteExecutor = executor;
    public static final ExecutorService databaseExecutor = executor;

    public abstract EventStore eventDao();

    public abstract ComponentContainer sessionDao();

    public abstract SessionDetailsDao sessionDetailsDao();
}
