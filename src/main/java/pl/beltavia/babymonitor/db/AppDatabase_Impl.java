/*
 * Builds the SQLite schema for AppDatabase and hands out its DAOs. createOpenHelper wraps a
 * version-7 RoomOpenHelper delegate that creates the sessions and events tables and turns foreign
 * keys on at every open. The delegate also forwards create and open to registered callbacks.
 * Because the events' session_id foreign key cascades, deleting a session removes its events. The
 * invalidation tracker watches both tables, and each DAO is built lazily once and then cached.
 */
package pl.beltavia.babymonitor.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.core.DataHelper;
import app.db.ComponentContainer;
import app.db.EventStore;
import app.db.SessionDetailsDao;

import java.util.HashMap;

/**
 * What Room's compiler would generate for AppDatabase: the version 7 tables, the open steps
 * (foreign keys on, so deleting a session deletes its events) and the DAOs.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written into Room's master table on create and passed to RoomOpenHelper, which compares it
     * with the stored value when opening.
     */
    static final String IDENTITY_HASH = "7a1c2f0e5b9d4c3a8e6f1b2d0c9a7e54";
    /**
     * Each DAO is built on first use in its synchronized getter and cached here.
     */
    private volatile EventStore eventStore;
    private volatile ComponentContainer sessionStore;
    private volatile SessionDetailsDao sessionDetails;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // events.session_id references sessions with ON DELETE CASCADE, and the index on
                // that column keeps the cascade from scanning the whole events table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `local` INTEGER NOT NULL DEFAULT false)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` INTEGER NOT NULL, `device_id` INTEGER NOT NULL DEFAULT 0, `timestamp` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `image` INTEGER NOT NULL DEFAULT 0, `recording` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`session_id`) REFERENCES `sessions`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_events_session_id` ON `events` (`session_id`)");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // events is dropped before sessions, the table it references.
                db.execSQL("DROP TABLE IF EXISTS `events`");
                db.execSQL("DROP TABLE IF EXISTS `sessions`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback each : mCallbacks) {
                        each.onCreate(db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // SQLite starts each connection with foreign keys off, so without this the cascade
                // from sessions to events would not run.
                db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback each : mCallbacks) {
                        each.onOpen(db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return DataHelper.processColumns(db);
            }
        }, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so no shadow tables or views are tracked, only the two tables.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "events", "sessions");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // One transaction empties both tables together or not at all. events goes first because it
        // references sessions.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `events`");
            db.execSQL("DELETE FROM `sessions`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public synchronized EventStore eventDao() {
        // synchronized on the database makes the check and the creation one step, so concurrent
        // callers get the same instance.
        if (eventStore == null) {
            eventStore = new EventStore(this);
        }
        return eventStore;
    }

    @Override
    public synchronized ComponentContainer sessionDao() {
        if (sessionStore == null) {
            sessionStore = new ComponentContainer(this);
        }
        return sessionStore;
    }

    @Override
    public synchronized SessionDetailsDao sessionDetailsDao() {
        if (sessionDetails == null) {
            sessionDetails = new SessionDetailsDao(this);
        }
        return sessionDetails;
    }
}
