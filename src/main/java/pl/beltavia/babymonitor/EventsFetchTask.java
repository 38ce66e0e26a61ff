/*
 * Builds a GET_EVENTS request for one session and device. It first reads the locally stored events
 * for that pair through a Room query, then sends a remote message giving the time range and the
 * timestamps already held. The query runs synchronously on the calling thread and is timed as a
 * Sentry child span when a span is active.
 */
package pl.beltavia.babymonitor;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.Event;
import app.db.EventStore;
import app.db.SessionRepository;
import session.EventsSyncState;

public final class EventsFetchTask implements Runnable {

    /**
     * Supplies the shared sync state and the repository whose event store is queried.
     */
    public final EventArchive owner;
    public final long fromTimestamp;
    public final long sessionId;
    public final int deviceId;

    public EventsFetchTask(EventArchive owner, long fromTimestamp, long sessionId, int deviceId) {
        this.owner = owner;
        this.fromTimestamp = fromTimestamp;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {

        // Starts from fromTimestamp unless the EventsSyncState tracks this same session, in which
        // case its lastTimestamp is used. The read happens under its lock because other threads
        // may update it.
        long from = fromTimestamp;
        EventsSyncState eventsSync = owner.eventsSync;
        synchronized (eventsSync) {
            if (eventsSync.sessionId == sessionId) {
                from = eventsSync.lastTimestamp;
            }
        }

        SessionRepository repository = owner.repository;
        EventStore eventStore = repository.events;
        // Without an active parent span, no child is created and every span call below is skipped.
        io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
        io.sentry.ISpan span;
        if (parentSpan != null) {
            span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
        } else {
            span = null;
        }
        // The second argument is the number of bound arguments. Positions 1 and 2 follow the order
        // of the '?' placeholders.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire(
                "SELECT * FROM events WHERE session_id = ? AND device_id = ? ORDER BY timestamp ASC", 2);
        query.bindLong(1, sessionId);
        query.bindLong(2, deviceId);
        ((androidx.room.RoomDatabase) eventStore.database).assertNotSuspendingTransaction();
        Cursor cursor = ((androidx.room.RoomDatabase) eventStore.database).query(query);
        List<Event> existingEvents;
        try {
            try {
                // getColumnIndexOrThrow fails with IllegalArgumentException if the result lacks
                // one of these columns, which sends control through the error path below.
                int eventIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                int sessionIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                int deviceIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                int timestampIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                int eventTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                int imageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image");
                int recordingIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                existingEvents = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Event event = new Event();
                    event.eventId = cursor.getLong(eventIdIndex);
                    event.sessionId = cursor.getLong(sessionIdIndex);
                    event.deviceId = cursor.getInt(deviceIdIndex);
                    event.timestamp = cursor.getLong(timestampIndex);
                    event.eventType = cursor.getInt(eventTypeIndex);
                    // image and recording are stored as integers; any nonzero value reads as true.
                    event.image = cursor.getInt(imageIndex) != 0;
                    event.recording = cursor.getInt(recordingIndex) != 0;
                    existingEvents.add(event);
                }
            } catch (Exception ex) {
                if (span != null) {
                    span.setStatus(io.sentry.SpanStatus.INTERNAL_ERROR);
                    span.setThrowable(ex);
                }
                throw ex;
            }
        } catch (Throwable ex) {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
            throw ex;
        }
        // On success the same three cleanups run in the same order, with the span marked OK; the
        // query must be released once so Room can reuse it.
        cursor.close();
        if (span != null) {
            span.finish(io.sentry.SpanStatus.OK);
        }
        query.release();

        try {
            JSONObject remoteMessage = new JSONObject();
            // Type 20 and type_name GET_EVENTS identify the request, and the range runs from
            // 'from' up to the current time. request_device_id is this app's own device id from
            // local config, not the queried deviceId.
            remoteMessage.put("type", 20);
            remoteMessage.put("type_name", "GET_EVENTS");
            remoteMessage.put("timestamp",
                    Utils.now());
            remoteMessage.put("from_timestamp",
                    from);
            remoteMessage.put("to_timestamp",
                    Utils.now());
            remoteMessage.put("request_device_id",
                    BabyMonitorApp.getLocalConfig().deviceId);
            remoteMessage.put("request_session_id",
                    sessionId);
            JSONArray eventsArray = new JSONArray();
            // Because of ORDER BY timestamp ASC, the array lists timestamps in ascending order,
            // e.g. stored events at 1000 and 2500 give [1000,2500]; no stored events give an empty
            // array.
            for (Event event: existingEvents) {
                eventsArray.put(event.timestamp);
            }
            remoteMessage.put("existing_events", eventsArray);

            BabyMonitorLib.sendRemoteMessage(
                    remoteMessage.toString(),
                    "MESSAGE_TYPE_GET_EVENTS",
                    -1);
        } catch (JSONException ex) {
            // A JSON failure is only logged, and no message is sent.
            BabyMonitorLib.log(
                    Log.ERROR,
                    "Archive",
                    "Prepare MESSAGE_TYPE_GET_EVENTS failed: " + ex);
        }
    }
}
