/*
 * Runs one of two event jobs chosen by which constructor built it: mode 0 stores a received JSON
 * array of events and requests any event images not yet on disk, while mode 1 streams a recording
 * file to a remote peer as base64 chunks. payload holds the JSONArray in mode 0 and the file path
 * in mode 1, and the two int fields carry different meanings per mode as noted on them. In mode 0
 * the inserts go to AppDatabase.databaseWriteExecutor, but the follow-up image query and all chunk
 * sending run on the thread that calls run(), and mode 1 sleeps between chunks.
 */
package pl.beltavia.babymonitor;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.babymonitor.db.AppDatabase;
import app.db.Event;
import app.db.EventStore;
import app.db.EventWriteTask;
import app.db.SessionRepository;

public final class EventTransferTask implements Runnable {
    /**
     * 0 for the event-array constructor and 1 for the recording constructor; run() treats any
     * non-zero value as the recording case.
     */
    public final int mode;
    public final EventArchive owner;
    public final Object payload;
    /**
     * In mode 0 this is stored into eventsSync.lastTimestamp after the array is processed; in mode
     * 1 it is sent as event_timestamp.
     */
    public final long eventTimestamp;
    // in mode 0 this is the session id of the stored events
    public final int deviceId;
    // in mode 0 this is the device id of the stored events
    public final int sessionId;

    public EventTransferTask(EventArchive owner, JSONArray eventArray, int deviceId, long eventTimestamp, int sessionId) {
        mode = 0;
        this.owner = owner;
        payload = eventArray;
        this.deviceId = deviceId;
        this.eventTimestamp = eventTimestamp;
        this.sessionId = sessionId;
    }

    public EventTransferTask(EventArchive owner, String recordingPath, long eventTimestamp, int deviceId, int sessionId) {
        mode = 1;
        this.owner = owner;
        payload = recordingPath;
        this.eventTimestamp = eventTimestamp;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Each element is parsed on its own, so a JSONException only skips that element
                // and the rest are still stored.
                for (int i = 0; i < ((JSONArray)payload).length(); ++i) {
                    try {
                        JSONObject event = ((JSONArray)payload).getJSONObject(i);
                        long ts = event.getLong("timestamp");
                        int type = event.getInt("event_type");
                        int devId = event.getInt("device_id");
                        boolean recording = event.getBoolean("recording");
                        boolean image = event.getBoolean("image");

                        SessionRepository repository = owner.repository;
                        Event newEvent = new Event(deviceId, type, ts, devId, image, recording);
                        // Inserts are queued on the write executor and not awaited, so they may
                        // still be pending when the image checks and the eventsSync update below
                        // run.
                        AppDatabase.databaseWriteExecutor.execute(new EventWriteTask(repository, newEvent, 1));

                        String eventImagePath = owner.getImagePath(devId, ts);
                        // Images are requested only for events whose image file is missing, keyed
                        // by the event's own device id and timestamp.
                        if (!FileUtils.exists(eventImagePath)) {
                            EventArchive.requestEventImage(devId, ts);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BabyMonitorLib.log(Log.ERROR, "Archive", "storeEvents failed: " + e);
                    }
                }
                // The sync state is updated under its own lock even when some elements failed to
                // parse.
                synchronized (owner.eventsSync) {
                    owner.eventsSync.sessionId = deviceId;
                    owner.eventsSync.lastTimestamp = eventTimestamp;
                }

                // An empty array starts a sweep of stored events in this session that are marked
                // as having an image, requesting every image file that is absent locally.
                if (((JSONArray)payload).length() == 0) {
                    EventStore eventStore = owner.repository.events;
                    io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
                    io.sentry.ISpan span;
                    if (parentSpan != null)
                        span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
                    else
                        span = null;
                    androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire(
                            "SELECT * FROM events WHERE session_id = ? AND device_id = ? AND image = ? ORDER BY timestamp ASC", 3);
                    // The fields bind crosswise, deviceId to session_id and sessionId to
                    // device_id, matching the mode 0 meanings noted on the fields.
                    query.bindLong(1, deviceId);
                    query.bindLong(2, sessionId);
                    query.bindLong(3, 1);
                    ((androidx.room.RoomDatabase) eventStore.database).assertNotSuspendingTransaction();
                    Cursor cursor = ((androidx.room.RoomDatabase) eventStore.database).query(query);
                    ArrayList<Event> events;
                    try {
                        try {
                            int eventIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                            int sessionIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                            int deviceIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                            int timestampColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                            int eventTypeColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                            int imageColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image");
                            int recordingColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                            events = new ArrayList<Event>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                Event storedEvent = new Event();
                                storedEvent.eventId = cursor.getLong(eventIdColumn);
                                storedEvent.sessionId = cursor.getLong(sessionIdColumn);
                                storedEvent.deviceId = cursor.getInt(deviceIdColumn);
                                storedEvent.timestamp = cursor.getLong(timestampColumn);
                                storedEvent.eventType = cursor.getInt(eventTypeColumn);
                                storedEvent.image = cursor.getInt(imageColumn) != 0;
                                storedEvent.recording = cursor.getInt(recordingColumn) != 0;
                                events.add(storedEvent);
                            }
                        } catch (Exception e) {
                            if (span != null) {
                                span.setStatus(io.sentry.SpanStatus.INTERNAL_ERROR);
                                span.setThrowable(e);
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        // Any failure releases the cursor, span and pooled query before
                        // rethrowing, so the image sweep is skipped.
                        cursor.close();
                        if (span != null)
                            span.finish();
                        query.release();
                        throw e;
                    }
                    cursor.close();
                    if (span != null)
                        span.finish(io.sentry.SpanStatus.OK);
                    query.release();
                    for (Event event : events) {
                        if (!FileUtils.exists(owner.getImagePath(event.deviceId, event.timestamp)))
                            EventArchive.requestEventImage(event.deviceId, event.timestamp);
                    }
                }
                break;
            }

            default: {
                String path = (String)payload;
                int chunkSize = 50 * 1024;
                int offset = 0;
                int chunk = 0;
                // The file length is read once before sending, so growth during the transfer is
                // not reflected in file_size or in the end test.
                int fileSize = (int) new File(path).length();
                while (true) {
                    String content = FileUtils.readBase64(offset, chunkSize, path);
                    // A null read aborts the whole transfer without a last message, so the
                    // receiver never gets a chunk with last set.
                    if (content == null) {
                        BabyMonitorLib.log(Log.ERROR, "Archive", "sendRecording: failed to encode file: " + path);
                        return;
                    }

                    // The end flag is set when nothing was read or this window reaches the
                    // recorded size; for 120000 bytes, offsets 0 and 51200 are not last, and
                    // offset 102400 is, since 153600 >= 120000, giving chunks 0 to 2.
                    boolean end = content.isEmpty() || offset + chunkSize >= fileSize;
                    try {
                        JSONObject message = new JSONObject();
                        message.put("type", 23);
                        message.put("type_name", "EVENT_RECORDING");
                        message.put("timestamp", Utils.now());
                        message.put("event_timestamp", eventTimestamp);
                        message.put("device_id", deviceId);
                        message.put("chunk", chunk);
                        message.put("last", end);
                        message.put("file_size", fileSize);
                        message.put("file_content", content);

                        String tag = "EVENT_RECORDING " + chunk + (end ? " end" : "...");
                        // sessionId is passed as the third argument of sendRemoteMessage, where
                        // EventArchiveTask passes its replyId.
                        BabyMonitorLib.sendRemoteMessage(message.toString(), tag, sessionId);
                    } catch (JSONException e) {
                        // A JSON build failure only drops this chunk; the loop still advances, so
                        // the receiver sees a gap in chunk numbers.
                        BabyMonitorLib.log(Log.ERROR, "Archive", "Prepare EVENT_RECORDING failed: " + e);
                    }
                    BabyMonitorLib.log(Log.DEBUG, "Archive", "sendRecording: sent recording: chunk: " + chunk + ", last: " + end +
                            ", file size: " + fileSize + ", content size: " + content.length() + " b");
                    if (end)
                        break;
                    else {
                        ++chunk;
                        offset += chunkSize;

                        try {
                            // Chunks are paced 333 ms apart; an interrupt is logged and the next
                            // chunk is sent at once.
                            Thread.sleep(333);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            BabyMonitorLib.log(Log.ERROR, "Archive", "sleep exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
