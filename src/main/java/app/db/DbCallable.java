/*
 * Runs one Room operation for a DAO owner and returns its result, with the operation chosen by
 * kind. Kind 0 inserts a SessionRecord through the session DAO's insert adapter inside a
 * transaction and returns the new row id. Any other kind goes through queryRows, which maps a
 * cursor to Event objects for kind 1 or to SessionRow objects otherwise. SessionRepository and
 * EventsForSessionQuery create the query kinds with a RoomSQLiteQuery argument and feed them to
 * LiveData, which reruns call when the tracked tables change; finalize later releases that query.
 */
package app.db;

import android.database.Cursor;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DbCallable implements Callable {
    public final Object argument;
    public final Object owner;
    public final int kind;

    public DbCallable(Object owner, int kind, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object call() {
        Object result;
        switch (this.kind) {
            case 0:
                // Insert a session and return its new row id
                ComponentContainer sessionDao = ((SessionRepository)this.owner).sessions;
                SessionRecord record = (SessionRecord)this.argument;
                sessionDao.getClass();
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    // The child span is created only when Sentry has an active span, and every
                    // later span call checks for null.
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((RoomDatabase)sessionDao.requiredDeps).assertNotSuspendingTransaction();
                ((RoomDatabase)sessionDao.requiredDeps).beginTransaction();

                Object insertedId;
                try {
                    // The adapter's statement is released in its own finally, so it goes back to
                    // the adapter even when bind or executeInsert throws, before the outer
                    // transaction ends.
                    EventInsertAdapter adapter = (EventInsertAdapter)sessionDao.providedDeps;
                    SupportSQLiteStatement statement = adapter.acquire();

                    try {
                        adapter.bind(statement, record);
                        // executeInsert returns the new row id as a long, which is boxed to a Long
                        // here so insertSession can unbox it from the Future.
                        insertedId = statement.executeInsert();
                    } finally {
                        adapter.release(statement);
                    }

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

                }

                result = insertedId;
                break;
            case 1:
                // Kind 1 and every other non-zero kind share queryRows, which itself tells events
                // (1) from session rows (anything else).
                result = this.queryRows();
                break;
            default:
                result = this.queryRows();
        }

        return result;
    }

    /**
     * Runs the bound query without a transaction and builds one object per cursor row. The cursor
     * is closed and the span finished on both paths. On success the span ends with OK; an
     * Exception first sets INTERNAL_ERROR and the throwable; any other Throwable just finishes the
     * span.
     */
    public final ArrayList queryRows() {
        Object query = this.argument;
        Object dao = this.owner;
        ISpan span = null;
        ISpan parentSpan;
        Cursor cursor;
        ArrayList rows;
        switch (this.kind) {
            case 1:
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
                }

                cursor = ((RoomDatabase)((EventStore)dao).database).query((RoomSQLiteQuery)query);

                try {
                    try {
                        // Columns are looked up by name, so a missing column throws before any row
                        // is read.
                        int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                        int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                        int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                        int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                        int eventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                        int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        int recordingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                        // getCount only sizes the list up front; rows are still appended one by
                        // one as moveToNext advances.
                        rows = new ArrayList(cursor.getCount());

                        while(cursor.moveToNext()) {
                            Event event = new Event();
                            event.eventId = cursor.getLong(eventIdIndex);
                            event.sessionId = cursor.getLong(sessionIdIndex);
                            event.deviceId = cursor.getInt(deviceIdIndex);
                            event.timestamp = cursor.getLong(timestampIndex);
                            event.eventType = cursor.getInt(eventTypeIndex);
                            boolean flag;
                            // The flags are stored as integers and any non-zero value reads as
                            // true, so 1 and 2 both give image true.
                            if (cursor.getInt(imageIndex) != 0) {
                                flag = true;
                            } else {
                                flag = false;
                            }

                            event.image = flag;
                            if (cursor.getInt(recordingIndex) != 0) {
                                flag = true;
                            } else {
                                flag = false;
                            }

                            event.recording = flag;
                            rows.add(event);
                        }
                    } catch (Exception e) {
                        if (span != null) {
                            span.setStatus(SpanStatus.INTERNAL_ERROR);
                            span.setThrowable(e);
                        }

                        throw e;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }

                    throw e;
                }

                cursor.close();
                if (span != null) {
                    span.finish(SpanStatus.OK);
                }

                break;
            default:
                parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.SessionDetailsDao");
                }

                cursor = ((RoomDatabase)((SessionDetailsDao)dao).database).query((RoomSQLiteQuery)query);

                try {
                    try {
                        rows = new ArrayList(cursor.getCount());

                        while(cursor.moveToNext()) {
                            SessionRow row = new SessionRow();
                            // These columns are read by position, so indices 0 to 3 must match the
                            // SELECT order in SessionRepository: session_id, start, stop, local.
                            row.sessionId = cursor.getLong(0);
                            row.start = cursor.getLong(1);
                            row.stop = cursor.getLong(2);
                            boolean isLocal;
                            if (cursor.getInt(3) != 0) {
                                isLocal = true;
                            } else {
                                isLocal = false;
                            }

                            row.local = isLocal;
                            rows.add(row);
                        }
                    } catch (Exception e) {
                        if (span != null) {
                            span.setStatus(SpanStatus.INTERNAL_ERROR);
                            span.setThrowable(e);
                        }

                        throw e;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }

                    throw e;
                }

                cursor.close();
                if (span != null) {
                    span.finish(SpanStatus.OK);
                }

        }

        return rows;
    }

    @Override
    public void finalize() throws Throwable {
        // Only kinds 1 and 2 hold a RoomSQLiteQuery as argument. Kind 0 holds a SessionRecord and must
        // not reach the cast.
        switch (this.kind) {
            case 1:
                ((RoomSQLiteQuery)this.argument).release();
                break;
            case 2:
                ((RoomSQLiteQuery)this.argument).release();
                break;
            default:
                super.finalize();
        }

    }
}
