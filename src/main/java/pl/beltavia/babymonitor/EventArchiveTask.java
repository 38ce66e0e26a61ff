/*
 * Builds the reply to a remote events request. It splits the caller's known timestamps, runs a
 * hand-written Room query for this device's events in the requested window, and sends the result
 * as one JSON message of type 21 through BabyMonitorLib.sendRemoteMessage with replyId. Known
 * timestamps are excluded in two places: the first 990 by a NOT IN list in SQL and any beyond that
 * by a check in the JSON loop, so together every listed timestamp is skipped. The query runs
 * synchronously on the thread that calls run(), and query failures are rethrown after the cursor,
 * span and query are released.
 */
package pl.beltavia.babymonitor;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.Event;
import app.db.EventStore;
import app.db.SessionRepository;

/**
 * Answers a remote request with the stored events of this device whose timestamps lie strictly
 * between fromTimestamp and toTimestamp and have event_type 3 or 4, leaving out every timestamp
 * listed in existingTimestamps, as one EVENTS message.
 */
public final class EventArchiveTask implements Runnable {

    public final EventArchive archive;
    public final JSONArray existingTimestamps;
    public final long fromTimestamp;
    public final long toTimestamp;
    public final int sessionId;
    public final int replyId;

    public EventArchiveTask(EventArchive archive, JSONArray existingTimestamps, long fromTimestamp, long toTimestamp, int sessionId, int replyId) {
        this.archive = archive;
        this.existingTimestamps = existingTimestamps;
        this.fromTimestamp = fromTimestamp;
        this.toTimestamp = toTimestamp;
        this.sessionId = sessionId;
        this.replyId = replyId;
    }

    @Override
    public void run() {
        ArrayList<Long> eventTimestamps = new ArrayList<Long>();
        // Timestamps past index 989 go here instead of the SQL list; with 1000 known timestamps,
        // 990 become placeholders and the last 10 are filtered after the query.
        ArrayList<Long> overflowTimestamps = new ArrayList<Long>();
        if (existingTimestamps != null && existingTimestamps.length() > 0) {
            try {
                for (int i = 0; i < existingTimestamps.length(); ++i) {
                    long timestamp = existingTimestamps.getLong(i);
                    if (i < 990) // limit for Room
                        eventTimestamps.add(timestamp);
                    else
                        overflowTimestamps.add(timestamp);
                }
            } catch (JSONException e) {
                // A malformed entry ends the parse early, but the timestamps already collected are
                // still used as exclusions.
                e.printStackTrace();
            }
        }

        SessionRepository repository = archive.repository;
        int deviceId = BabyMonitorApp.getLocalConfig().deviceId;
        EventStore eventStore = repository.events;
        io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
        // A child span times the query only when Sentry reports an active span; otherwise span
        // stays null and every later span call is skipped.
        io.sentry.ISpan span = parentSpan != null ? parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao") : null;
        StringBuilder sql = new StringBuilder("SELECT * FROM events WHERE device_id = ? AND timestamp > ? AND timestamp < ? AND timestamp NOT IN (");
        // One placeholder per collected timestamp; the three window parameters come first, so list
        // bind indices start at 4 and the query declares count + 3 arguments, at most 993.
        int count = eventTimestamps.size();
        for (int i = 0; i < count; i++) {
            sql.append("?");
            if (i < count - 1)
                sql.append(",");
        }
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire(
                sql.append(")  AND event_type IN ( 3, 4) ORDER BY timestamp ASC").toString(), count + 3);
        query.bindLong(1, deviceId);
        query.bindLong(2, fromTimestamp);
        query.bindLong(3, toTimestamp);
        int argIndex = 4;
        for (Long timestamp : eventTimestamps) {
            if (timestamp == null)
                query.bindNull(argIndex);
            else
                query.bindLong(argIndex, timestamp);
            argIndex++;
        }
        ((androidx.room.RoomDatabase) eventStore.database).assertNotSuspendingTransaction();
        Cursor cursor = ((androidx.room.RoomDatabase) eventStore.database).query(query);
        ArrayList<Event> events;
        try {
            try {
                // Column indices are looked up by name once, so the row loop does not depend on
                // the column order of SELECT *; a missing column throws.
                int eventIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                int sessionIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                int deviceIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                int timestampColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                int eventTypeColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                int imageColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image");
                int recordingColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                events = new ArrayList<Event>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Event event = new Event();
                    event.eventId = cursor.getLong(eventIdColumn);
                    event.sessionId = cursor.getLong(sessionIdColumn);
                    event.deviceId = cursor.getInt(deviceIdColumn);
                    event.timestamp = cursor.getLong(timestampColumn);
                    event.eventType = cursor.getInt(eventTypeColumn);
                    // The boolean columns are stored as integers, so any non-zero value reads as
                    // true.
                    event.image = cursor.getInt(imageColumn) != 0;
                    event.recording = cursor.getInt(recordingColumn) != 0;
                    events.add(event);
                }
            } catch (Exception e) {
                if (span != null) {
                    span.setStatus(io.sentry.SpanStatus.INTERNAL_ERROR);
                    span.setThrowable(e);
                }
                throw e;
            }
        } catch (Throwable e) {
            // Any failure closes the cursor, ends the span without an OK status and returns the
            // query to Room's pool before rethrowing, so no EVENTS message is sent.
            cursor.close();
            if (span != null)
                span.finish();
            query.release();
            throw e;
        }
        // On success the same three releases happen, with the span marked OK.
        cursor.close();
        if (span != null)
            span.finish(io.sentry.SpanStatus.OK);
        query.release();

        try {
            JSONObject message = new JSONObject();
            message.put("type", 21);
            message.put("type_name", "EVENTS");
            message.put("timestamp", Utils.now());
            message.put("device_id", BabyMonitorApp.getLocalConfig().deviceId);
            message.put("request_session_id", sessionId);
            message.put("from_timestamp", fromTimestamp);
            message.put("to_timestamp", toTimestamp);
            JSONArray jsonEvents = new JSONArray();
            for (Event event : events) {
                // This completes the exclusion for timestamps beyond the SQL list; contains is a
                // linear scan for each event.
                if (overflowTimestamps.contains(event.timestamp))
                    continue;

                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("event_id", event.eventId);
                jsonEvent.put("session_id", event.sessionId);
                jsonEvent.put("event_type", event.eventType);
                jsonEvent.put("timestamp", event.timestamp);
                jsonEvent.put("device_id", event.deviceId);
                jsonEvent.put("recording", event.recording);
                String eventImagePath = archive.getImagePath(event.deviceId, event.timestamp);
                // The image flag reflects whether the image file exists on this device at send
                // time, not the stored image column.
                jsonEvent.put("image", FileUtils.exists(eventImagePath));

                jsonEvents.put(jsonEvent);
            }
            message.put("events", jsonEvents);
            BabyMonitorLib.sendRemoteMessage(message.toString(), "MESSAGE_TYPE_EVENTS", replyId);

        } catch (JSONException e) {
            // A JSON failure is only logged, so this run sends no EVENTS message.
            BabyMonitorLib.log(Log.ERROR, "Archive", "Prepare MESSAGE_TYPE_EVENTS failed: " + e);
        }

    }
}
