/*
 * Helpers for the archive tests that write sessions and events through the app's SessionRepository
 * and read results back with raw SQL counts. Reads and waits both go through AppDatabase.executor
 * and block for at most five seconds, so an assertion runs only after the writes queued before it.
 * reset must run before a test builds new database, repository and archive singletons.
 */
package pl.beltavia.babymonitor;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.db.Event;
import app.db.SessionRecord;
import app.db.SessionRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import pl.beltavia.babymonitor.db.AppDatabase;

/** Test data for the archive tests: rows written through the app's repository, and plain counts. */
final class ArchiveTestData {
    /**
     * Millisecond lengths of a minute and a day, for building timestamps.
     */
    static final long MINUTE = 60_000L;
    static final long DAY = 86_400_000L;

    private ArchiveTestData() {
    }

    static SessionRepository repository() {
        return SessionRepository.getDatabase(BabyMonitorApp.instance);
    }

    /** Waits until every queued database write has run. */
    static void drain() throws Exception {
        // An empty task is submitted and waited for, so the call returns once the executor has
        // reached the tasks queued before it.
        AppDatabase.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    static long session(long start) {
        return repository().insertSession(new SessionRecord(false, start));
    }

    static void event(long sessionId, int type, long timestamp, int deviceId, boolean image, boolean recording) {
        repository().insertEvent(new Event(sessionId, type, timestamp, deviceId, image, recording));
    }

    /**
     * Runs the query on the database executor and returns the first column of the first row, e.g.
     * a SELECT COUNT(*).
     */
    static long count(String sql, Object... args) {
        try {
            return AppDatabase.executor.submit(() -> {
                try (Cursor cursor = AppDatabase.instance.query(sql, args)) {
                    // An empty result leaves no first row, so getLong fails; that failure is
                    // rethrown below as IllegalStateException.
                    cursor.moveToFirst();
                    return cursor.getLong(0);
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small real JPEG, as the camera side would send. */
    static byte[] jpeg(int color) {
        // An 8x8 bitmap of one colour, compressed at quality 90, gives a few hundred bytes that
        // decode as a real image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File imageFile(int deviceId, long timestamp, byte[] content) {
        EventArchive.getInstance().saveImage(deviceId, timestamp, content);
        // Returns the file at the path the archive reports for this device and time, so a test can
        // check that it exists or read its size.
        return new File(EventArchive.getInstance().getImagePath(deviceId, timestamp));
    }

    /** The database, repository and archive are process singletons: each test starts with new ones (TestApp.stop). */
    static void reset() throws Exception {
        if (AppDatabase.instance != null) {
            // Queued writes finish before the database closes, so none of them runs against a
            // closed database.
            drain();
            AppDatabase.instance.close();
        }
        AppDatabase.instance = null;
        SessionRepository.instance = null;
        EventArchive.instance = null;
    }
}
