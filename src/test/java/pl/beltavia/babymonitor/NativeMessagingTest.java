/*
 * Robolectric tests of how replies and messages reach the app. API requests are registered with a
 * callback under the id that BabyMonitorLib.requestApi returns, and replies come back as a status
 * with an object or an array, which the test records along with the thread they arrive on. Peer
 * and local messages go to listeners registered per type on MessageDispatcher. The second test
 * floods the audio path, then checks that a message and an API round trip each take under a
 * second.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** API replies and peer messages reach the app's callbacks and listeners, without waiting behind media. */
@RunWith(RobolectricTestRunner.class)
public class NativeMessagingTest {
    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    @Test
    public void apiRepliesAndPeerMessagesReachTheAppOnTheMainThread() throws Exception {
        NativePhone parents = TestApp.signedIn();
        NativePhone baby = TestApp.phone("Baby phone");
        NativePhone.pair(parents, baby);

        List<String> received = new ArrayList<>();
        // Records the status, whether the call ran on the main looper, and the first key of the
        // data. Array replies record only their length.
        ApiResponseCallback callback = new ApiResponseCallback() {
            @Override
            public void onResponse(int status, JSONObject data) {
                received.add(status + (Looper.myLooper() == Looper.getMainLooper() ? " main " : " other ") + data.keys().next());
            }

            @Override
            public void onResponseArray(int status, JSONArray data) {
                received.add(status + " devices " + data.length());
            }
        };
        // Each request is awaited before the next is sent, so the order of received is fixed for
        // the final comparison.
        BabyMonitorApi.registerRequest(BabyMonitorLib.requestApi("POST", "/codes", "{\"user_id\":" + parents.localConfig.userId + "}"), callback);
        assertTrue(TestApp.idleUntil(() -> received.size() == 1, 5000));
        // The two paired phones make two devices.
        BabyMonitorApi.registerRequest(BabyMonitorLib.requestApi("GET", "/devices", null), callback);
        assertTrue(TestApp.idleUntil(() -> received.size() == 2, 5000));
        BabyMonitorApi.registerRequest(BabyMonitorLib.requestApi("POST", "/orders", "{}"), callback);
        assertTrue(TestApp.idleUntil(() -> received.size() == 3, 5000));
        // a server error is passed on as well, so the caller stops waiting
        BabyMonitorApi.registerRequest(9999, callback);
        BabyMonitorLib.putLocalMessage("{\"type\":" + BabyMonitorApp.API_RESPONSE_MESSAGE
                + ",\"request_id\":9999,\"response\":{\"statusCode\":503,\"data\":{\"error\":\"busy\"}}}", "API");
        assertTrue(TestApp.idleUntil(() -> received.size() == 4, 5000));
        // Every object reply, including the 403 and the 503, arrived on the main thread.
        assertEquals("[201 main code, 200 devices 2, 403 main error, 503 main error]", received.toString());

        // the baby in baby mode and this phone fetching from the archive (mode 6) connect
        MessageDispatcher.addListener(20, (type, message) -> received.add("message " + message.optString("from")));
        baby.setAppMode(1);
        BabyMonitorLib.setAppMode(6);
        assertNotNull(baby.awaitMessage(3, 5000));
        baby.sendRemoteMessage("{\"type\":20,\"from\":\"baby\"}", "GET_EVENTS", -1);
        BabyMonitorLib.putLocalMessage("{\"type\":20,\"from\":\"local\"}", "GET_EVENTS");
        // Six entries: the four replies plus the two type 20 messages.
        assertTrue(TestApp.idleUntil(() -> received.size() == 6, 5000));
        assertTrue(received.contains("message baby"));
        assertTrue(received.contains("message local"));
    }

    @Test
    public void messagesAndApiRepliesDoNotWaitBehindTheAudioStream() throws Exception {
        NativePhone baby = TestApp.phone("Baby phone");
        NativePhone.pair(TestApp.signedIn(), baby);
        List<Long> received = new ArrayList<>();
        // Records when each type 1 message arrives, so its delay can be measured against sent.
        MessageDispatcher.addListener(1, (type, message) -> received.add(System.currentTimeMillis()));
        baby.setAppMode(1);
        BabyMonitorLib.setAppMode(6);
        assertNotNull(baby.awaitMessage(3, 5000));

        // One 4096-byte buffer is reused for every unit, so 2000 units queue 8,192,000 bytes.
        ByteBuffer unit = ByteBuffer.wrap(new byte[4096]);
        for (int i = 0; i < 2000; i++) {   // the microphone's units, put faster than they can be sent
            baby.putAacAudio(unit, unit.capacity(), false, i);
        }
        long sent = System.currentTimeMillis();
        baby.sendRemoteMessage("{\"type\":1,\"type_name\":\"NOISE_DETECTED\"}", "NOISE", -1);
        // api returns the reply itself, so replied minus sent bounds the whole round trip.
        assertEquals(200, TestApp.api(baby, "GET", "/devices", null).getInt("statusCode"));
        long replied = System.currentTimeMillis();
        assertTrue(TestApp.idleUntil(() -> !received.isEmpty(), 10000));
        // Both the API reply and the noise message must arrive within 1000 ms even with the audio
        // backlog queued ahead of them.
        assertTrue(replied - sent < 1000);
        assertTrue(received.get(0) - sent < 1000);
    }
}
