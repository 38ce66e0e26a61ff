/*
 * Runs one parameterised delete on a worker thread; kind chooses the target, and threshold
 * supplies the single bound value. Kind 0 deletes the session whose id equals threshold. Kind 1
 * logs, then runs the event DAO's delete-older statement. Kind 2 logs, then deletes sessions
 * started before threshold that have no events (SessionDeleteStatement kind 3). Each branch
 * follows the same order: optional Sentry child span, suspending-transaction check, acquire and
 * bind the shared statement, execute it in a transaction, then end the transaction, finish the
 * span and release the statement.
 */
package app.db;

import android.util.Log;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import pl.beltavia.babymonitor.BabyMonitorLib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DbWriteTask implements Runnable {
    public final Object payload;
    /**
     * Used as the session id for kind 0 and as a cutoff for kinds 1 and 2; it is always bound to
     * placeholder 1.
     */
    public final long threshold;
    public final int kind;

    public DbWriteTask(int kind, long threshold, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.threshold = threshold;
    }

    @Override
    public void run() {
        ISpan span = null;
        ISpan parentSpan;
        SupportSQLiteStatement statement;
        // Kinds 0 to 2 expect a SessionRepository payload; any other kind does nothing.
        switch (this.kind) {
            case 0:
                // Delete a single session by its id
                ComponentContainer sessionDao = ((SessionRepository)this.payload).sessions;
                // getClass() only forces a NullPointerException when the DAO field is null.
                sessionDao.getClass();
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((RoomDatabase)sessionDao.requiredDeps).assertNotSuspendingTransaction();
                // The statement is released after endTransaction in finally, so the next acquire
                // can reuse it.
                statement = ((SharedSQLiteStatement)sessionDao.deleteByIdStatement).acquire();
                // Placeholder 1 is the session_id in the WHERE clause, so threshold here is an id,
                // not a time. Example: a threshold of 42 removes only session 42.
                statement.bindLong(1, this.threshold);
                ((RoomDatabase)sessionDao.requiredDeps).beginTransaction();

                try {
                    // The delete commits only if setTransactionSuccessful is reached. On an
                    // exception, endTransaction rolls it back, the span records INTERNAL_ERROR and
                    // the exception is rethrown.
                    statement.executeUpdateDelete();
                    ((RoomDatabase)sessionDao.requiredDeps).setTransactionSuccessful();
                    if (span != null) {
                        span.setStatus(SpanStatus.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.setStatus(SpanStatus.INTERNAL_ERROR);
                        span.setThrowable(e);
                    }

                    throw e;
                } finally {
                    ((RoomDatabase)sessionDao.requiredDeps).endTransaction();
                    if (span != null) {
                        span.finish();
                    }

                    ((SharedSQLiteStatement)sessionDao.deleteByIdStatement).release(statement);
                }

                return;
            case 1:
                SessionRepository repository = (SessionRepository)this.payload;
                repository.getClass();
                // The threshold is formatted only for the debug log; the statement still binds the
                // raw long.
                BabyMonitorLib.log(Log.DEBUG, "Repository", "Remove older events than " + pl.beltavia.babymonitor.Utils.formatTimestamp(this.threshold));
                EventStore eventDao = repository.events;
                eventDao.getClass();
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
                }

                ((RoomDatabase)eventDao.database).assertNotSuspendingTransaction();
                statement = ((SharedSQLiteStatement)eventDao.deleteOlderQuery).acquire();
                statement.bindLong(1, this.threshold);
                ((RoomDatabase)eventDao.database).beginTransaction();

                try {
                    statement.executeUpdateDelete();
                    ((RoomDatabase)eventDao.database).setTransactionSuccessful();
                    if (span != null) {
                        span.setStatus(SpanStatus.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.setStatus(SpanStatus.INTERNAL_ERROR);
                        span.setThrowable(e);
                    }

                    throw e;
                } finally {
                    ((RoomDatabase)eventDao.database).endTransaction();
                    if (span != null) {
                        span.finish();
                    }

                    ((SharedSQLiteStatement)eventDao.deleteOlderQuery).release(statement);
                }

                return;
            case 2:
                SessionRepository sessionRepository = (SessionRepository)this.payload;
                sessionRepository.getClass();
                BabyMonitorLib.log(Log.DEBUG, "Repository", "Remove empty older session than " + pl.beltavia.babymonitor.Utils.formatTimestamp(this.threshold));
                ComponentContainer sessions = sessionRepository.sessions;
                sessions.getClass();
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((RoomDatabase)sessions.requiredDeps).assertNotSuspendingTransaction();
                statement = ((SharedSQLiteStatement)sessions.deleteEmptyOlderStatement).acquire();
                // Example: with threshold 1000, a session whose start is 900 is deleted only if no
                // events row carries its session_id; a session with events survives.
                statement.bindLong(1, this.threshold);
                ((RoomDatabase)sessions.requiredDeps).beginTransaction();

                try {
                    statement.executeUpdateDelete();
                    ((RoomDatabase)sessions.requiredDeps).setTransactionSuccessful();
                    if (span != null) {
                        span.setStatus(SpanStatus.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.setStatus(SpanStatus.INTERNAL_ERROR);
                        span.setThrowable(e);
                    }

                    throw e;
                } finally {
                    ((RoomDatabase)sessions.requiredDeps).endTransaction();
                    if (span != null) {
                        span.finish();
                    }

                    ((SharedSQLiteStatement)sessions.deleteEmptyOlderStatement).release(statement);
                }

                return;
        }
    }
}
