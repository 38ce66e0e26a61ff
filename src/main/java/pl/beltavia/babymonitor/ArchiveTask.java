/*
 * Runs one archive maintenance job chosen by taskType against the given EventArchive and its
 * SessionRepository. Job 0 frees disk space a day at a time. Job 1 deletes the media files of one
 * session's events and then queues a database write for that session. Job 2 only prunes old
 * events. Any other value prunes, then queues an update for each event whose image file exists on
 * disk although its image flag is false. The long held in sessionId is read as a session id by job
 * 1 but is passed on or compared as a time by the other jobs.
 */
package pl.beltavia.babymonitor;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import app.db.DbWriteTask;
import app.db.Event;
import app.db.EventStore;
import app.db.SessionRepository;
import app.db.SessionUpdateTask;
import pl.beltavia.babymonitor.db.AppDatabase;

/**
 * All three fields are final and set once by the constructor, so each instance runs exactly the
 * job it was built for, each time run() is called.
 */
public final class ArchiveTask implements Runnable {
    public final int taskType;
    public final EventArchive storage;
    /**
     * Job 1 reads this as a session id; jobs 0, 2 and the default read it as a millisecond time
     * bound given to or compared against removeOldEvents cut-offs.
     */
    public final long sessionId;

    public ArchiveTask(EventArchive archive, long sessionId, int taskType) {
        this.taskType = taskType;
        storage = archive;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        // The fields are copied into locals once, and the job then reads only these copies.
        int action = taskType;
        long sessionId = this.sessionId;

        EventArchive storage = this.storage;
        switch (action) {
            // Starts from the oldest stored day and moves the removeOldEvents cut-off forward one
            // day per pass while free space stays low.
            case 0: {
                long targetDate = EventArchive.getOldestEventDay();
                while (true) {
                    // 86400000 ms is 24 hours, so the first pass removes events older than the
                    // oldest day plus one day.
                    long newDate = targetDate + 86400000L;
                    EventArchive.removeOldEvents(storage, newDate);
                    // Free space of 100 MB or more ends the loop at once, even after a single
                    // pass.
                    if (FileUtils.freeSpaceMb(storage.archiveDir) < 100) {
                        targetDate = newDate;
                        // The loop goes on only while the next cut-off stays before sessionId.
                        // With oldest day D and sessionId = D + 3 days: the first pass cuts at
                        // D+1d; target becomes D+1d and D+2d < D+3d, so it continues; the second
                        // pass cuts at D+2d; now D+3d is not below sessionId, so it stops. Nothing
                        // at or after D+2d is removed.
                        if (!(targetDate + 86400000L < sessionId)) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                break;
            }
            // Loads every event of this session, oldest first, so that its media files can be
            // removed before the session's database write is queued.
            case 1: {
                EventStore eventDao = storage.repository.events;
                // A Sentry child span is created only when a transaction span is already active;
                // with none, span stays null and every span call below is skipped.
                io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
                io.sentry.ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
                } else {
                    span = null;
                }
                // The single placeholder is bound to sessionId on the next line; the query object
                // comes from Room's pool and must be released on every path.
                androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM events WHERE session_id = ? ORDER BY timestamp ASC", 1);
                query.bindLong(1, sessionId);
                ((androidx.room.RoomDatabase) eventDao.database).assertNotSuspendingTransaction();
                Cursor cursor = ((androidx.room.RoomDatabase) eventDao.database).query(query);
                ArrayList<Event> eventList;
                try {
                    try {
                        // getColumnIndexOrThrow throws when a column is missing, which takes the
                        // error path below and marks the span as failed.
                        int eventIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                        int sessionIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                        int deviceIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                        int timestampIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                        int eventTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                        int imageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        int recordingIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                        // Sized from the row count, so no resize happens while rows are read.
                        eventList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Event event = new Event();
                            event.eventId = cursor.getLong(eventIdIndex);
                            event.sessionId = cursor.getLong(sessionIdIndex);
                            event.deviceId = cursor.getInt(deviceIdIndex);
                            event.timestamp = cursor.getLong(timestampIndex);
                            event.eventType = cursor.getInt(eventTypeIndex);
                            // SQLite keeps these booleans as integers, so any non-zero value reads
                            // as true.
                            event.image = cursor.getInt(imageIndex) != 0;
                            event.recording = cursor.getInt(recordingIndex) != 0;
                            eventList.add(event);
                        }
                    } catch (Exception e) {
                        if (span != null) {
                            span.setStatus(io.sentry.SpanStatus.INTERNAL_ERROR);
                            span.setThrowable(e);
                        }
                        throw e;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                    query.release();
                    throw e;
                }
                // The success path does the same clean-up as the error path, but finishes the span
                // with status OK.
                cursor.close();
                if (span != null) {
                    span.finish(io.sentry.SpanStatus.OK);
                }
                query.release();

                // Three files may exist per event: image, recording and the temp file derived from
                // the recording path. File.delete returns false for a missing file, and that
                // result is ignored, so events without media pass through quietly.
                for (Event event : eventList) {
                    EventArchive archive = EventArchive.getInstance();
                    long timestamp = event.timestamp;
                    int deviceId = event.deviceId;
                    String imagePath = archive.getImagePath(deviceId, timestamp);
                    new File(imagePath).delete();
                    String recordingPath = archive.getRecordingPath(deviceId, timestamp);
                    new File(recordingPath).delete();
                    String tempPath = EventArchive.getTempPath(archive.getRecordingPath(deviceId, timestamp));
                    new File(tempPath).delete();
                }

                SessionRepository repository = storage.repository;
                // The database write runs later on databaseExecutor, after all of this session's
                // files have been deleted; run() returns without waiting for it.
                AppDatabase.databaseExecutor.execute(new DbWriteTask(0, sessionId, repository));
                break;
            }
            case 2:
                EventArchive.removeOldEvents(storage, sessionId);
                break;
            // Any taskType other than 0, 1 or 2 prunes old events, then flags events whose image
            // file exists although image is false.
            default: {
                EventArchive.removeOldEvents(storage, sessionId);
                final SessionRepository repository = storage.repository;
                EventStore eventDao = repository.events;
                io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
                io.sentry.ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
                } else {
                    span = null;
                }
                // No parameters: every event of every session is read, not just one session's
                // events.
                androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM events", 0);
                ((androidx.room.RoomDatabase) eventDao.database).assertNotSuspendingTransaction();
                Cursor cursor = ((androidx.room.RoomDatabase) eventDao.database).query(query);
                ArrayList<Event> allEvents;
                try {
                    try {
                        int eventIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                        int sessionIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                        int deviceIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                        int timestampIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                        int eventTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                        int imageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        int recordingIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                        allEvents = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Event event = new Event();
                            event.eventId = cursor.getLong(eventIdIndex);
                            event.sessionId = cursor.getLong(sessionIdIndex);
                            event.deviceId = cursor.getInt(deviceIdIndex);
                            event.timestamp = cursor.getLong(timestampIndex);
                            event.eventType = cursor.getInt(eventTypeIndex);
                            event.image = cursor.getInt(imageIndex) != 0;
                            event.recording = cursor.getInt(recordingIndex) != 0;
                            allEvents.add(event);
                        }
                    } catch (Exception e) {
                        if (span != null) {
                            span.setStatus(io.sentry.SpanStatus.INTERNAL_ERROR);
                            span.setThrowable(e);
                        }
                        throw e;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                    query.release();
                    throw e;
                }
                cursor.close();
                if (span != null) {
                    span.finish(io.sentry.SpanStatus.OK);
                }
                query.release();

                // Counts the updates queued, not the updates finished, since each
                // SessionUpdateTask runs later on the executor.
                int migratedCount = 0;
                for (Event event : allEvents) {
                    // Events already flagged with an image are skipped without a file check.
                    if (!event.image) {
                        long timestamp = event.timestamp;
                        int deviceId = event.deviceId;
                        String imagePath = storage.getImagePath(deviceId, timestamp);
                        // Only events where FileUtils.exists accepts the image path are queued for update.
                        if (FileUtils.exists(imagePath)) {
                            long eventTimestamp = event.timestamp;
                            int eventDeviceId = event.deviceId;
                            // Only the event's timestamp and device id go to the update task,
                            // together with the repository.
                            AppDatabase.databaseExecutor.execute(new SessionUpdateTask(repository, eventTimestamp, eventDeviceId));
                            migratedCount++;
                        }
                    }
                }
                // The log line reports the total number of events scanned and the number of
                // updates queued.
                BabyMonitorLib.log(Log.DEBUG, "Archive", "finishNoBlobsMigration: events: " + allEvents.size() + ", updated: " + migratedCount);
                break;
            }
        }
    }
}
