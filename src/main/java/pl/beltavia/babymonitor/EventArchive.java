/*
 * Keeps a local archive of event images and recordings in an Archive folder and exchanges them
 * with other devices as JSON messages. The singleton registers for six message types when it is
 * built and schedules a daily alarm. onMessage answers requests for event lists, recordings and
 * images that name this device, and it stores what peers send back. Recording download results
 * reach listener only for currentEventTimestamp. File names come from the event's UTC time and
 * device ID, and a received recording is built chunk by chunk in a .tmp file before being moved to
 * its final path.
 */
package pl.beltavia.babymonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.DbWriteTask;
import app.db.Event;
import app.db.EventStore;
import app.db.SessionUpdateTask;
import app.db.SessionRepository;
import pl.beltavia.babymonitor.db.AppDatabase;
import pl.beltavia.petmonitor.R;
import session.EventsSyncState;

public final class EventArchive implements JsonMessageListener {
    /**
     * Set once by getInstance; each construction registers the message listeners and schedules the
     * daily alarm again.
     */
    public static EventArchive instance = null;

    public final EventsSyncState eventsSync;
    public final SessionRepository repository;
    public final String archiveDir;
    /**
     * Progress and results of a recording download reach listener only while currentEventTimestamp
     * equals the incoming event_timestamp and listener is non-null.
     */
    public RecordingDownloadCallback listener;
    public long currentEventTimestamp;

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from both constructing it.
     */
    public static EventArchive getInstance() {
        if (instance == null) {
            synchronized (EventArchive.class) {
                if (instance == null) {
                    instance = new EventArchive();
                }
            }
        }
        return instance;
    }

    public EventArchive() {
        eventsSync = new EventsSyncState();
        repository = SessionRepository.getDatabase(BabyMonitorApp.instance);

        // mkdir creates only the last directory level, so appDataPath must already exist.
        File archive = new File(BabyMonitorApp.instance.appDataPath, "Archive");
        if (!archive.exists()) {
            archive.mkdir();
        }
        archiveDir = archive.getAbsolutePath();

        // Types 20 to 23, 25 and 26 match the cases in onMessage; any other type reaching it falls
        // through to default and is ignored.
        MessageDispatcher.addListener(20, this);
        MessageDispatcher.addListener(21, this);
        MessageDispatcher.addListener(22, this);
        MessageDispatcher.addListener(23, this); // EVENT_RECORDING
        MessageDispatcher.addListener(25, this); // EVENT_GET_IMAGE
        MessageDispatcher.addListener(26, this); // EVENT_IMAGE

        Context context = BabyMonitorApp.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // PendingIntent.getBroadcast with request code 0 and FLAG_UPDATE_CURRENT yields a matching
        // PendingIntent, so scheduling with it again replaces the alarm instead of adding a second
        // one.
        intent.putExtra("ALARM_ID", 2);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Daily alarm, first one a day after the start of today
        Date midnightLocal = Utils.startOfDay(new Date());
        // 86,400,000 ms is 24 hours, so with today starting at T the first alarm is due at T +
        // 86,400,000 and then every day after; being inexact, the system may shift it.
        long midnightMillis = midnightLocal.getTime() + 86400000L;
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, midnightMillis, 86400000L, pendingIntent);
    }

    @Override
    public final void onMessage(int type, JSONObject data) {
        BabyMonitorLib.log(Log.DEBUG, "Archive", "onMessage: " + type + ", data: " + MessageDispatcher.truncate(data.toString()));
        switch (type) {
            case 20:
                int replyDeviceId = data.optInt("request_device_id", 0);
                int requestSessionId = data.optInt("request_session_id", 0);
                long rangeFrom = data.optLong("from_timestamp", 0);
                // A missing to_timestamp falls back to Utils.now(), the same value that outgoing
                // messages send as "timestamp".
                long rangeTo = data.optLong("to_timestamp", Utils.now());
                JSONArray existingEvents = data.optJSONArray("existing_events");

                // The range, the requester's existing_events array (null when absent) and the ids
                // to reply to are handed to EventArchiveTask on a new thread, so the lookup does
                // not run inside onMessage.
                new Thread(new EventArchiveTask(this,
                                existingEvents, rangeFrom, rangeTo, requestSessionId, replyDeviceId))
                        .start();
                break;

            case 21:
                int sourceDeviceId = data.optInt("device_id", 0);
                int sessionId = data.optInt("request_session_id", 0);
                // A request_session_id of 0 is also what optInt returns when the field is absent,
                // so such a batch is rejected before any thread starts.
                if (sessionId == 0) {
                    BabyMonitorLib.log(Log.ERROR, "Archive", "storeEvents: missing request_session_id! " + sessionId);
                    break;
                }
                JSONArray events = data.optJSONArray("events");
                if (events == null) {
                    BabyMonitorLib.log(Log.ERROR, "Archive", "storeEvents: no events array!");
                    break;
                }
                long fromTimestamp = data.optLong("from_timestamp", 0);
                long toTimestamp = data.optLong("to_timestamp", 0);

                BabyMonitorLib.log(Log.DEBUG, "Archive", "storeEvents: " + events.length());
                // Events are stored on a new thread; only sessionId, toTimestamp and the source
                // device travel with them.
                new Thread(new EventTransferTask(this,
                        events, sessionId, toTimestamp, sourceDeviceId)).start();
                break;

            case 22:
                long timestamp = data.optLong("event_timestamp", 0);
                int deviceId = data.optInt("device_id", 0);

                int reqDeviceId = data.optInt("request_device_id", -1);

                // Only the device whose own ID equals device_id answers, and every other device
                // ignores the request.
                if (deviceId == BabyMonitorApp.getLocalConfig().deviceId) {
                    String fileName = getRecordingPath(deviceId, timestamp);
                    // When FileUtils.exists holds for the recording path, the file is sent on its own
                    // thread. Otherwise a reply with missing=true goes back at once.
                    if (FileUtils.exists(fileName)) {
                        new Thread(new EventTransferTask(this,
                                fileName, timestamp, deviceId, reqDeviceId)).start();
                    } else {
                        // still_recording reports whether the .tmp file for that recording exists,
                        // and the requester then retries (case 23) instead of giving up.
                        boolean recording = FileUtils.exists(getTempPath(fileName));
                        BabyMonitorLib.log(Log.ERROR,"Archive", "sendRecording: no recording: " + fileName);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", 23);
                            jsonObject.put("type_name", "EVENT_RECORDING");
                            jsonObject.put("timestamp", Utils.now());
                            jsonObject.put("event_timestamp", timestamp);
                            jsonObject.put("device_id", deviceId);
                            jsonObject.put("missing", true);
                            jsonObject.put("still_recording", recording);

                            // The reply goes only to reqDeviceId, which is -1 when
                            // request_device_id was absent.
                            BabyMonitorLib.sendRemoteMessage(jsonObject.toString(), "EVENT_RECORDING missing", reqDeviceId);
                        } catch (JSONException e) {
                            BabyMonitorLib.log(Log.ERROR, "Archive", "Prepare EVENT_RECORDING failed: " + e);
                        }
                    }
                }
                break;

            case 23:
                timestamp = data.optLong("event_timestamp", 0);
                deviceId = data.optInt("device_id", 0);
                int chunk = data.optInt("chunk", 0);
                // last defaults to true, so a message without it is treated as a whole file sent
                // in one chunk.
                boolean last = data.optBoolean("last", true);
                int fileSize = data.optInt("file_size", 0);
                boolean missing = data.optBoolean("missing", false);
                boolean recording = data.optBoolean("still_recording", false);
                String fileName = getRecordingPath(deviceId, timestamp);
                String tempFileName = getTempPath(fileName);
                BabyMonitorLib.log(Log.DEBUG, "Archive", "storeRecording: chunk: " + chunk + ", last: " + last + ", file: " + fileName);

                if (missing) {
                    BabyMonitorLib.log(Log.ERROR, "Archive", "storeRecording: missing, still recording: " + recording + ", file: " + fileName);
                    // Only the download currently shown reacts; replies for other events are only
                    // logged.
                    if (listener != null && currentEventTimestamp == timestamp) {
                        // Every pending callback and message on the activity's handler is dropped
                        // before the result is shown or a retry is posted.
                        listener.activity.handler.removeCallbacksAndMessages(null);
                        if (BabyMonitorApp.instance.appMode == 0) {
                            BabyMonitorLib.setAppMode(0);
                        }

                        // Still being recorded: ask again after a delay
                        if (recording) {
                            Handler handler = new Handler();
                            // TaskRunnable kind 4 runs with the listener one second later on this
                            // thread's Looper, and new Handler() requires the current thread to
                            // have a Looper.
                            handler.postDelayed(new TaskRunnable(4, listener), 1000);
                            break;
                        }

                        listener.activity.waitingProgressBar.setVisibility(View.GONE);
                        Utils.showToast(listener.activity, listener.activity.getString(R.string.recording_does_not_exist));
                    }
                    break;
                }
                fileName = getRecordingPath(deviceId, timestamp);
                // If the final file already passes FileUtils.exists, incoming chunks are ignored and the
                // download is reported as successful.
                if (FileUtils.exists(fileName)) {
                    BabyMonitorLib.log(Log.ERROR, "Archive", "storeMissingRecording: recording exists: " + fileName);
                    if (listener != null && currentEventTimestamp == timestamp)
                        listener.finishDownload(true);
                    break;
                }

                // Append chunks to temporary file
                String content = data.optString("file_content");
                try {
                    // The third argument is false for chunk 0 and true for every later chunk, so
                    // chunk 0 starts the .tmp file and later chunks add to it; chunks therefore
                    // have to arrive in order.
                    FileUtils.writeBase64(content, tempFileName, chunk > 0);
                } catch (IOException e) {
                    BabyMonitorLib.log(Log.ERROR, "Archive", "storeMissingRecording: failed to decode and write file: " + tempFileName);
                    e.printStackTrace();
                    // A failed write deletes the .tmp file, so any retry has to start again from
                    // chunk 0.
                    new File(tempFileName).delete();
                    if (listener != null && currentEventTimestamp == timestamp)
                        listener.finishDownload(false);
                    break;
                }

                // The temp path and the final path are both handed to FileUtils.move before success is
                // reported.
                if (last) {
                    // Only the last chunk turns the .tmp file into the final recording, and until
                    // then the final-path check above stays false.
                    FileUtils.move(tempFileName, fileName);
                    File file = new File(fileName);
                    BabyMonitorLib.log(Log.DEBUG, "Archive", "Stored file size: " + file.length() + ", path: " + fileName);

                    if (listener != null && currentEventTimestamp == timestamp)
                        listener.finishDownload(true);
                } else if (listener != null && currentEventTimestamp == timestamp && fileSize > 0) {
                    File file = new File(tempFileName);
                    int size = (int) file.length();

                    // Progress is the percentage of file_size already in the .tmp file, and the
                    // long multiply avoids int overflow above about 21 MB; for example, 30,000,000
                    // of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
                    int progress = (int) (size * 100L / fileSize);
                    ImageActivity activity = listener.activity;
                    activity.handler.removeCallbacksAndMessages(null);
                    activity.downloadProgressBar.setVisibility(View.VISIBLE);
                    activity.downloadProgressBar.setMax(100);
                    // API 24 and newer animate the progress; older versions set it directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        activity.downloadProgressBar.setProgress(progress, true);
                    } else {
                        activity.downloadProgressBar.setProgress(progress);
                    }
                }
                break;

            case 25:
                timestamp = data.optLong("event_timestamp", 0);
                deviceId = data.optInt("device_id", 0);

                reqDeviceId = data.optInt("request_device_id", -1);

                if (deviceId == BabyMonitorApp.getLocalConfig().deviceId) {
                    fileName = getImagePath(deviceId, timestamp);
                    if (FileUtils.exists(fileName)) {
                        // The whole image is encoded into one message, unlike recordings. A null
                        // result is logged and no reply is sent, so the requester receives
                        // nothing.
                        String base64 = FileUtils.readBase64(0, 0, fileName);
                        if (base64 == null) {
                            BabyMonitorLib.log(Log.ERROR,"Archive", "sendRecording: failed to encode file: " + fileName);
                            break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", 26);
                            jsonObject.put("type_name", "EVENT_IMAGE");
                            jsonObject.put("timestamp", Utils.now());
                            jsonObject.put("event_timestamp", timestamp);
                            jsonObject.put("device_id", deviceId);
                            jsonObject.put("file_content", base64);

                            BabyMonitorLib.sendRemoteMessage(jsonObject.toString(), "EVENT_IMAGE", reqDeviceId);
                        } catch (JSONException e) {
                            BabyMonitorLib.log(Log.ERROR, "Archive", "Prepare EVENT_IMAGE failed: " + e);
                        }
                    } else {
                        BabyMonitorLib.log(Log.ERROR, "Archive", "sendRecording: no image file: " + fileName);
                    }
                }
                break;

            case 26:
                timestamp = data.optLong("event_timestamp", 0);
                deviceId = data.optInt("device_id", 0);
                fileName = getImagePath(deviceId, timestamp);
                BabyMonitorLib.log(Log.DEBUG, "Archive", "storeImage: file: " + fileName);
                // An image already on disk is never overwritten, and no session update is queued
                // for it.
                if (FileUtils.exists(getImagePath(deviceId, timestamp))) {
                    BabyMonitorLib.log(Log.DEBUG, "Archive", "storeImage: image exists: " + fileName);
                    break;
                }

                String imageBase64 = data.optString("file_content");
                try {
                    FileUtils.writeBase64(imageBase64, fileName, false);

                    // The session update is queued only after writeBase64 returned without an
                    // IOException.
                    AppDatabase.databaseWriteExecutor.execute(new SessionUpdateTask(repository, timestamp, deviceId));
                } catch (IOException e) {
                    BabyMonitorLib.log(Log.ERROR, "Archive", "storeImage: failed to decode and write file: " + fileName);
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Loads every event older than timestampDay, deletes that event's image, recording and .tmp
     * file, and then queues two database writes with the same cutoff. The file paths come from the
     * loaded rows.
     */
    public static void removeOldEvents(EventArchive archive, long timestampDay) {
        BabyMonitorLib.log(Log.DEBUG, "Archive", "removeOldEvents: oldest date to keep: " + Utils.formatTimestamp(timestampDay));

        SessionRepository repository = archive.repository;
        EventStore eventDao = repository.events;
        // A span exists only when Sentry.getSpan() returns a parent, so every later span call
        // checks for null.
        io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
        io.sentry.ISpan span;
        if (parentSpan != null) {
            span = parentSpan.startChild("db", "pl.beltavia.babymonitor.db.EventDao");
        } else {
            span = null;
        }

        // All events older than timestampDay
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE timestamp < ?", 1);
        query.bindLong(1, timestampDay);
        ((RoomDatabase) eventDao.database).assertNotSuspendingTransaction();
        Cursor cursor = ((RoomDatabase) eventDao.database).query(query);
        ArrayList<Event> events;
        try {
            try {
                // getColumnIndexOrThrow throws if a column is missing, which takes the error path
                // below.
                int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
                int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
                int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
                int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                int eventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_type");
                int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                int recordingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recording");
                events = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Event event = new Event();
                    event.eventId = cursor.getLong(eventIdIndex);
                    event.sessionId = cursor.getLong(sessionIdIndex);
                    event.deviceId = cursor.getInt(deviceIdIndex);
                    event.timestamp = cursor.getLong(timestampIndex);
                    event.eventType = cursor.getInt(eventTypeIndex);
                    // The flags are stored as integers, and any non-zero value reads as true.
                    event.image = cursor.getInt(imageIndex) != 0;
                    event.recording = cursor.getInt(recordingIndex) != 0;
                    events.add(event);
                }
            } catch (Exception e) {
                // The inner catch marks the span with the error. The outer catch then closes the
                // cursor, finishes the span and releases the query before rethrowing, so these are
                // freed on failure just as on success.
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

        // File.delete returns false for a missing file without throwing, so events lacking an
        // image or recording pass through. Paths are built from getInstance()'s archiveDir.
        for (Event event : events) {
            EventArchive current = getInstance();
            new File(current.getImagePath(event.deviceId, event.timestamp)).delete();

            new File(current.getRecordingPath(event.deviceId, event.timestamp)).delete();

            new File(getTempPath(current.getRecordingPath(event.deviceId, event.timestamp))).delete();
        }

        // Both DbWriteTask kinds get the same cutoff and are handed to the database write executor
        // rather than run on this thread.
        AppDatabase.databaseWriteExecutor.execute(new DbWriteTask(1, timestampDay, repository));
        AppDatabase.databaseWriteExecutor.execute(new DbWriteTask(2, timestampDay, repository));
    }

    /**
     * For example, X.mp4 becomes X.mp4.tmp; the same suffix marks partly received downloads and is
     * the file checked for still_recording.
     */
    public static String getTempPath(String path) {
        return path + ".tmp";
    }

    public final void keepFreeSpace() {
        int freeSpace = FileUtils.freeSpaceMb(archiveDir);
        BabyMonitorLib.log(Log.DEBUG, "Archive", "keepFreeSpace: free: " + freeSpace + "MB");

        // More than 100 MB free means nothing is done. At 100 MB or less, an ArchiveTask of kind 0
        // starts on its own thread with the start of yesterday as the cutoff.
        if (freeSpace > 100) {
            return;
        }

        // One day before the start of today
        Date startOfToday = Utils.startOfDay(new Date());
        // With today starting at T, the cutoff is T − 86,400,000, the start of the previous day.
        long oldestTimestamp = startOfToday.getTime() - 86400000L;

        new Thread(new ArchiveTask(this, oldestTimestamp, 0), "keepFreeSpace").start();
    }

    public final void removeOldEventsAsync() {
        long oldestTimestamp = getOneWeekAgoTimestamp();

        // Kind 2 with a one-week cutoff, also on its own named thread.
        new Thread(new ArchiveTask(this, oldestTimestamp, 2), "removeOldEvents").start();
    }

    public final void saveImage(int deviceId, long timestamp, byte[] buffer) {
        BabyMonitorLib.log(Log.DEBUG, "Archive", "storeImage: " + buffer.length);

        final String fileName = getImagePath(deviceId, timestamp);
        final File file = new File(fileName);
        // FileOutputStream replaces any existing file of that name, and try-with-resources closes
        // it even when write fails; the failure is only logged.
        try (final FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer);
        } catch (Exception e) {
            BabyMonitorLib.log(Log.ERROR, "Utils", "Buffer could not be saved." + e);
        }
    }

    /**
     * An event's image and recording share a base name and differ only in .jpg versus .mp4.
     */
    public final String getImagePath(int deviceId, long timestamp) {
        String path = formatEventName(deviceId, timestamp) + ".jpg";
        return new File(archiveDir, path).getAbsolutePath();
    }

    public final String getRecordingPath(int deviceId, long timestamp) {
        String path = formatEventName(deviceId, timestamp) + ".mp4";
        return new File(archiveDir, path).getAbsolutePath();
    }

    /**
     * Local midnight of the day of the oldest stored event; today's when there is none.
     */
    public static long getOldestEventDay() {
        // MIN over an empty table returns one row holding NULL; isNull catches it and the current
        // time is used instead.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MIN(timestamp) FROM events", 0);
        Cursor cursor = ((RoomDatabase) getInstance().repository.events.database).query(query);
        try {
            long oldest = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : System.currentTimeMillis();
            return Utils.startOfDay(new Date(oldest)).getTime();
        } finally {
            cursor.close();
            query.release();
        }
    }

    public static long getOneWeekAgoTimestamp() {
        // Oldest data to keep: one week
        Date midnightLocal = Utils.startOfDay(new Date());
        // 604,800,000 ms is 7 × 86,400,000, so the cutoff is the start of the day seven days
        // before today.
        return midnightLocal.getTime() - 604800000L;
    }

    public static String formatEventName(int deviceId, long timestamp) {
        // UTC timestamp followed by the device ID
        Date date = new Date(timestamp);
        // UTC keeps a name identical across devices in different time zones, and the fixed-width
        // pattern makes one device's names sort in time order.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date) + "_" + Integer.toString(deviceId);
    }

    public static void requestEventImage(int deviceId, long timestamp) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 25);
            jsonObject.put("type_name", "EVENT_GET_IMAGE");
            jsonObject.put("timestamp", Utils.now());
            jsonObject.put("event_timestamp", timestamp);
            jsonObject.put("device_id", deviceId);

            // request_device_id tells the image's owner where to send EVENT_IMAGE, while the
            // request itself is sent with target -1.
            jsonObject.put("request_device_id", BabyMonitorApp.getLocalConfig().deviceId);

            BabyMonitorLib.sendRemoteMessage(jsonObject.toString(), "EVENT_GET_IMAGE", -1);
        } catch (JSONException e) {
            BabyMonitorLib.log(Log.ERROR, "Archive", "Prepare EVENT_GET_IMAGE failed: " + e);
        }
    }
}
