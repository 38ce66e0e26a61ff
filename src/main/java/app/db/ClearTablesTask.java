/*
 * Empties one table on a worker thread. Kind 0 runs the event DAO's delete-all statement, and any
 * other kind runs the session DAO's DELETE FROM sessions. Both branches follow the same order:
 * open an optional Sentry child span, check that Room is not in a suspending transaction, acquire
 * the shared statement and run it inside a transaction. The finally block then ends the
 * transaction, closes the span and releases the statement.
 */
package app.db;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ClearTablesTask implements Runnable {
    public final SessionRepository repository;
    /**
     * Selects the table: only 0 means events, and every other value clears sessions.
     */
    public final int kind;

    public ClearTablesTask(SessionRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void run() {
        ISpan span = null;
        ISpan parentSpan;
        switch (this.kind) {
            case 0:
                // Delete all events
                EventStore eventDao = this.repository.events;
                // getClass() is called only for its side effect. It throws NullPointerException
                // when the DAO field is null, before any span or transaction is started.
                eventDao.getClass();
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    // A child span is opened only when Sentry reports an active span; otherwise
                    // span stays null and every span call below is skipped.
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
                }

                ((RoomDatabase)eventDao.database).assertNotSuspendingTransaction();
                // The statement is acquired before the transaction begins, so the finally block
                // releases it even when the delete throws, letting the next acquire reuse it.
                SupportSQLiteStatement eventStatement = ((SharedSQLiteStatement)eventDao.deleteAllQuery).acquire();
                ((RoomDatabase)eventDao.database).beginTransaction();

                try {
                    // setTransactionSuccessful is reached only if the delete returns normally; if
                    // it throws, endTransaction in finally rolls the delete back.
                    eventStatement.executeUpdateDelete();
                    ((RoomDatabase)eventDao.database).setTransactionSuccessful();
                    if (span != null) {
                        span.setStatus(SpanStatus.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.setStatus(SpanStatus.INTERNAL_ERROR);
                        span.setThrowable(e);
                    }

                    // The failure is recorded on the span and then rethrown, so the caller still
                    // sees it.
                    throw e;
                } finally {
                    ((RoomDatabase)eventDao.database).endTransaction();
                    if (span != null) {
                        span.finish();
                    }

                    ((SharedSQLiteStatement)eventDao.deleteAllQuery).release(eventStatement);
                }

                return;
            default:
                // Delete all sessions
                ComponentContainer sessionDao = this.repository.sessions;
                sessionDao.getClass();
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((RoomDatabase)sessionDao.requiredDeps).assertNotSuspendingTransaction();
                // Same sequence as the event branch, using SessionDeleteStatement kind 0 and the
                // RoomDatabase that the session DAO keeps in requiredDeps.
                SupportSQLiteStatement sessionStatement = ((SharedSQLiteStatement)sessionDao.deleteAllStatement).acquire();
                ((RoomDatabase)sessionDao.requiredDeps).beginTransaction();

                try {
                    sessionStatement.executeUpdateDelete();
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

                    ((SharedSQLiteStatement)sessionDao.deleteAllStatement).release(sessionStatement);
                }

        }
    }
}
