/*
 * Runs each scenario under Robolectric against a signed-in TestApp, with a second phone object
 * from TestApp.phone paired to the main one and trading JSON messages with it. Rows are checked
 * with SQL counts through ArchiveTestData, and image files by their bytes at EventArchive's image
 * path. The parents-side tests share parentsConnectedToBaby; the baby-side and clean-up tests seed
 * the database directly, then trigger the code with a message or an alarm intent.
 */
package pl.beltavia.babymonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.beltavia.babymonitor.ArchiveTestData.DAY;
import static pl.beltavia.babymonitor.ArchiveTestData.MINUTE;
import static pl.beltavia.babymonitor.ArchiveTestData.count;
import static pl.beltavia.babymonitor.ArchiveTestData.drain;
import static pl.beltavia.babymonitor.ArchiveTestData.event;
import static pl.beltavia.babymonitor.ArchiveTestData.imageFile;
import static pl.beltavia.babymonitor.ArchiveTestData.jpeg;
import static pl.beltavia.babymonitor.ArchiveTestData.session;

import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;

import app.db.SessionRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Database writes while monitoring, the events sync between the two phones, and the daily clean-up. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * The phone the test plays, kept in a field so a test can both send from it and await its
     * messages.
     */
    private NativePhone peer;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, and TestApp.stop after it shuts the app down again.
        TestApp.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    /** The app's phone in parents mode, connected to a baby phone played by the test. */
    private ParentsModeController parentsConnectedToBaby() throws Exception {
        peer = TestApp.phone("Baby phone");
        NativePhone.pair(NativePhone.main(), peer);
        // The peer takes mode 1 and the app mode 2; the peer must receive a message of type 3
        // within 5000 ms before the controller's connected device is awaited.
        peer.setAppMode(1);
        BabyMonitorApp.instance.setAppMode(2);
        assertNotNull(peer.awaitMessage(3, 5000));
        ParentsModeController parents = BabyMonitorApp.instance.parentsMode;
        assertTrue(TestApp.idleUntil(() -> parents.connectedDevice != null, 5000));
        return parents;
    }

    @Test
    public void parentsModeWritesItsSessionAndEachNoiseWithItsImage() throws Exception {
        ParentsModeController parents = parentsConnectedToBaby();
        long sessionId = parents.sessionId;
        drain();
        // Connecting alone leaves one non-local session row and one event of type 1 for that
        // session.
        assertEquals(1, count("SELECT COUNT(*) FROM sessions WHERE session_id = ? AND local = 0", sessionId));
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE session_id = ? AND event_type = 1", sessionId));

        // The noise comes from the peer, so the stored row must carry the peer's device id and
        // this exact timestamp, which lets the count match a single row.
        int babyId = peer.localConfig.deviceId;
        long noiseAt = System.currentTimeMillis();
        byte[] image = ArchiveTestData.jpeg(Color.GREEN);
        // The JPEG travels Base64-encoded inside the JSON, tagged NOISE and addressed to -1.
        peer.sendRemoteMessage(new JSONObject().put("type", 1).put("timestamp", noiseAt)
                .put("image", Base64.encodeToString(image, Base64.DEFAULT)).put("recording", true).toString(), "NOISE", -1);

        assertTrue(TestApp.idleUntil(() -> count("SELECT COUNT(*) FROM events WHERE session_id = ? AND event_type = 3"
                + " AND device_id = ? AND timestamp = ? AND image = 1 AND recording = 1", sessionId, babyId, noiseAt) == 1, 5000));
        // The decoded image must land, byte for byte, at the path for this device and time.
        assertArrayEquals(image, Files.readAllBytes(new File(EventArchive.getInstance().getImagePath(babyId, noiseAt)).toPath()));
    }

    @Test
    public void parentsFetchTheEventsTheyMissedFromTheBabyAfterConnecting() throws Exception {
        ParentsModeController parents = parentsConnectedToBaby();
        int babyId = peer.localConfig.deviceId;
        // An event already held, one second ahead, goes into the parents' session, so the request
        // must list it among existing_events.
        long held = System.currentTimeMillis() + 1000;
        event(parents.sessionId, 3, held, babyId, false, false);
        drain();

        // Five seconds of main-looper time let the app send its request, which the peer then
        // awaits as type 20.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        JSONObject request = TestApp.await(peer, 20);
        assertEquals(parents.sessionId, request.getLong("request_session_id"));
        assertEquals(parents.startTime, request.getLong("from_timestamp"));
        assertEquals(held, request.getJSONArray("existing_events").getLong(0));

        long missed = held + MINUTE;
        long to = request.getLong("to_timestamp");
        // The reply uses its own event_id 9 and session_id 3, yet the row must be stored under the
        // parents' session, as the count below checks.
        JSONObject missedEvent = new JSONObject().put("event_id", 9).put("session_id", 3).put("event_type", 4)
                .put("timestamp", missed).put("device_id", babyId).put("recording", true).put("image", true);
        // The type 21 reply goes to the requester's device id from the request and echoes its
        // session and time window.
        peer.sendRemoteMessage(new JSONObject().put("type", 21).put("device_id", babyId)
                .put("request_session_id", parents.sessionId).put("from_timestamp", parents.startTime).put("to_timestamp", to)
                .put("events", new JSONArray().put(missedEvent)).toString(), "EVENTS", request.getInt("request_device_id"));

        // The event is flagged with an image, and the parents then ask for it with type 25, keyed
        // by the event's timestamp.
        JSONObject imageRequest = TestApp.await(peer, 25);
        assertEquals(missed, imageRequest.getLong("event_timestamp"));
        byte[] image = ArchiveTestData.jpeg(Color.YELLOW);
        peer.sendRemoteMessage(new JSONObject().put("type", 26).put("event_timestamp", missed).put("device_id", babyId)
                .put("file_content", Base64.encodeToString(image, Base64.DEFAULT)).toString(), "EVENT_IMAGE", imageRequest.getInt("request_device_id"));

        File imagePath = new File(EventArchive.getInstance().getImagePath(babyId, missed));
        // The file appearing at the image path signals that the type 26 reply has been saved.
        assertTrue(TestApp.idleUntil(imagePath::exists, 5000));
        drain();
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE session_id = ? AND device_id = ? AND timestamp = ?"
                + " AND event_type = 4 AND image = 1 AND recording = 1", parents.sessionId, babyId, missed));
        assertArrayEquals(image, Files.readAllBytes(imagePath.toPath()));
        // The sync keeps the reply's to_timestamp as its last synced time.
        assertEquals(to, EventArchive.getInstance().eventsSync.lastTimestamp);
    }

    @Test
    public void theBabyAnswersWithItsOwnNoiseAndMotionEventsThatTheParentsLack() throws Exception {
        int own = BabyMonitorApp.getLocalConfig().deviceId;
        // Seeds a local session that began 30 minutes ago with four events a minute apart: types
        // 1, 3 and 4 from this phone, then a type 3 from another device id.
        long start = System.currentTimeMillis() - 30 * MINUTE;
        long sessionId = ArchiveTestData.repository().insertSession(new SessionRecord(true, start));
        event(sessionId, 1, start, own, false, false);
        event(sessionId, 3, start + MINUTE, own, false, false);
        event(sessionId, 4, start + 2 * MINUTE, own, false, true);
        event(sessionId, 3, start + 3 * MINUTE, own + 1, false, false);
        // Only the type 4 event at start + 2 minutes gets an image file.
        imageFile(own, start + 2 * MINUTE, jpeg(Color.GRAY));
        drain();
        EventArchive.getInstance();
        // The app takes mode 1 and the peer mode 2, the reverse of the parents tests, so here the
        // app is the one answering.
        BabyMonitorLib.setAppMode(1);
        peer = TestApp.phone("Parents phone");
        NativePhone.pair(NativePhone.main(), peer);
        peer.setAppMode(2);
        assertNotNull(peer.awaitMessage(3, 5000));

        // The request covers everything from just before the session start until now, and it
        // already holds the type 3 event at start + 1 minute.
        peer.sendRemoteMessage(new JSONObject().put("type", 20).put("from_timestamp", start - 1)
                .put("to_timestamp", System.currentTimeMillis()).put("request_device_id", peer.localConfig.deviceId)
                .put("request_session_id", 5).put("existing_events", new JSONArray().put(start + MINUTE)).toString(), "GET_EVENTS", own);

        JSONObject reply = TestApp.await(peer, 21);
        assertEquals(own, reply.getInt("device_id"));
        assertEquals(5, reply.getInt("request_session_id"));
        JSONArray events = reply.getJSONArray("events");
        // One event comes back: the type 1 event, the one the parents hold and the one from the
        // other device are all left out, leaving start + 2 minutes with recording and image true.
        assertEquals(1, events.length());
        assertEquals(start + 2 * MINUTE, events.getJSONObject(0).getLong("timestamp"));
        assertTrue(events.getJSONObject(0).getBoolean("recording"));
        assertTrue(events.getJSONObject(0).getBoolean("image"));
    }

    @Test
    public void dailyCleanupRemovesOldEventsTheirFilesAndOldEmptySessions() throws Exception {
        // Builds three sessions: one 10 days old with an old event and image, one 9 days old that
        // also holds a minute-old event with an image, and an empty one a minute old.
        long now = System.currentTimeMillis();
        long old = session(now - 10 * DAY);
        event(old, 3, now - 10 * DAY, 42, true, false);
        File oldImage = imageFile(42, now - 10 * DAY, jpeg(Color.GRAY));
        long oldButActive = session(now - 9 * DAY);
        event(oldButActive, 3, now - 9 * DAY, 42, false, false);
        event(oldButActive, 3, now - MINUTE, 42, true, false);
        File recentImage = imageFile(42, now - MINUTE, jpeg(Color.GRAY));
        long recentEmpty = session(now - MINUTE);
        drain();

        // An intent with ALARM_ID 2 starts the clean-up through the broadcast receiver.
        new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("ALARM_ID", 2));

        // The oldest session disappearing marks the clean-up as done before the other checks run.
        assertTrue(TestApp.idleUntil(() -> count("SELECT COUNT(*) FROM sessions WHERE session_id = ?", old) == 0, 5000));
        // The old event's image goes with it, while the minute-old event's image stays.
        assertFalse(oldImage.exists());
        assertTrue(recentImage.exists());
        // Both the 10- and 9-day-old events are gone, so the minute-old event is the only one
        // left.
        assertEquals(1, count("SELECT COUNT(*) FROM events"));
        // The 9-day session survives because it still has an event, and the empty session survives
        // because it is recent.
        assertEquals(2, count("SELECT COUNT(*) FROM sessions WHERE session_id IN (?, ?)", oldButActive, recentEmpty));
    }
}
