package app.db;

import android.database.Cursor;

import io.sentry.a2_2;
import io.sentry.l0_2;
import io.sentry.m3_2;

import j2.d0_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import z0.h0_2;
import z0.k0_2;

/**
 * Kind 0 inserts a session and yields its row id. Kind 1 maps event rows and kind 2 maps
 * recent-session rows. The types of owner and argument depend on kind.
 */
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
                l0_2 parentSpan = a2_2.c();
                l0_2 span = null;
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.SessionDao");
                }

                ((h0_2)sessionDao.requiredDeps).b();
                ((h0_2)sessionDao.requiredDeps).c();

                Object insertedId;
                // The adapter statement is released in the inner finally before the outer success
                // or failure handling runs.
                try {
                    z0.i_2 adapter = (z0.i_2)sessionDao.providedDeps;
                    d1.h_2 statement = adapter.a();

                    try {
                        adapter.d(statement, record);
                        // The new row id becomes the callable's result, and insertSession unboxes
                        // it as a Long.
                        insertedId = statement.J();
                    } finally {
                        adapter.c(statement);
                    }

                    ((h0_2)sessionDao.requiredDeps).k();
                    if (span != null) {
                        span.d(m3_2.OK);
                    }
                } catch (Exception e) {
                    if (span != null) {
                        span.d(m3_2.INTERNAL_ERROR);
                        span.p(e);
                    }

                    throw e;
                } finally {
                    ((h0_2)sessionDao.requiredDeps).i();
                    if (span != null) {
                        span.o();
                    }

                }

                result = insertedId;
                break;
            case 1:
                result = this.queryRows();
                break;
            // Kind 2, and any other kind above 1, reads session-detail rows.
            default:
                result = this.queryRows();
        }

        return result;
    }

    public final ArrayList queryRows() {
        Object query = this.argument;
        Object dao = this.owner;
        l0_2 span = null;
        l0_2 parentSpan;
        Cursor cursor;
        ArrayList rows;
        switch (this.kind) {
            case 1:
                parentSpan = a2_2.c();
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.EventDao");
                }

                // The cursor is closed on both the error path and the success path below.
                cursor = ((h0_2)((EventStore)dao).database).j((k0_2)query);

                try {
                    try {
                        // Event columns are looked up by name, so their order in the SELECT does
                        // not matter.
                        int eventIdIndex = d0_2.c0(cursor, "event_id");
                        int sessionIdIndex = d0_2.c0(cursor, "session_id");
                        int deviceIdIndex = d0_2.c0(cursor, "device_id");
                        int timestampIndex = d0_2.c0(cursor, "timestamp");
                        int eventTypeIndex = d0_2.c0(cursor, "event_type");
                        int imageIndex = d0_2.c0(cursor, "image");
                        int recordingIndex = d0_2.c0(cursor, "recording");
                        // The list is presized to the row count. An empty cursor yields an empty
                        // list, never null.
                        rows = new ArrayList(cursor.getCount());

                        while(cursor.moveToNext()) {
                            Event event = new Event();
                            event.eventId = cursor.getLong(eventIdIndex);
                            event.sessionId = cursor.getLong(sessionIdIndex);
                            event.deviceId = cursor.getInt(deviceIdIndex);
                            event.timestamp = cursor.getLong(timestampIndex);
                            event.eventType = cursor.getInt(eventTypeIndex);
                            boolean flag;
                            // Any non-zero stored value counts as true, for image and recording
                            // alike.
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
                            span.d(m3_2.INTERNAL_ERROR);
                            span.p(e);
                        }

                        throw e;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    if (span != null) {
                        span.o();
                    }

                    throw e;
                }

                cursor.close();
                if (span != null) {
                    // The success path ends the span through x with an OK status, rather than
                    // calling d and then o.
                    span.x(m3_2.OK);
                }

                break;
            default:
                parentSpan = a2_2.c();
                if (parentSpan != null) {
                    span = parentSpan.k("db", "pl.beltavia.babymonitor.db.SessionDetailsDao");
                }

                cursor = ((h0_2)((SessionDetailsDao)dao).database).j((k0_2)query);

                try {
                    try {
                        rows = new ArrayList(cursor.getCount());

                        while(cursor.moveToNext()) {
                            SessionRow row = new SessionRow();
                            // Columns are read by position, so they must follow the SELECT order
                            // in SessionRepository: session_id, start, stop, local.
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
                            span.d(m3_2.INTERNAL_ERROR);
                            span.p(e);
                        }

                        throw e;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    if (span != null) {
                        span.o();
                    }

                    throw e;
                }

                cursor.close();
                if (span != null) {
                    span.x(m3_2.OK);
                }

        }

        return rows;
    }

    @Override
    public void finalize() throws Throwable {
        // Only kinds 1 and 2 hold a k0_2 query as argument. Kind 0 holds a SessionRecord and must
        // not reach the cast.
        switch (this.kind) {
            case 1:
                ((k0_2)this.argument).N();
                break;
            case 2:
                ((k0_2)this.argument).N();
                break;
            default:
                super.finalize();
        }

    }
}
