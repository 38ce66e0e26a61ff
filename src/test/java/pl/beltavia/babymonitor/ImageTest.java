/*
 * Robolectric tests of ImageActivity, opened with TIMESTAMP, DEVICE_ID and RECORDING extras. For a
 * recording, the screen sends a type 22 request and writes the type 23 chunk replies into
 * recordingPath, then starts a player. A missing reply or a failed write instead raises a toast.
 * For a picture, it loads the archived JPEG and shares it through a FileProvider content URI. Each
 * test signs in first and calls TestApp.stop afterwards.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.beltavia.babymonitor.ArchiveTestData.MINUTE;
import static pl.beltavia.babymonitor.ArchiveTestData.imageFile;
import static pl.beltavia.babymonitor.ArchiveTestData.jpeg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.beltavia.petmonitor.R;

/** The event image screen: showing, sharing, and fetching a recording from the baby's phone. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    @Before
    public void setUp() throws Exception {
        TestApp.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    /**
     * Returns the controller rather than the activity, so a test can later drive pause, stop and
     * destroy itself.
     */
    private static ActivityController<ImageActivity> open(int deviceId, long timestamp, boolean recording) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("TIMESTAMP", timestamp).putExtra("DEVICE_ID", deviceId).putExtra("RECORDING", recording);
        return Robolectric.buildActivity(ImageActivity.class, intent).setup();
    }

    /**
     * Builds one type 23 reply. file_size is the size of the whole recording, not of this chunk,
     * and the bytes are Base64 encoded. For example, chunk 0 holds 3 bytes and the last chunk 1
     * holds 2, both with file_size 5.
     */
    private static String chunk(long timestamp, int deviceId, int chunk, boolean last, byte[] content, int size) throws Exception {
        return new JSONObject().put("type", 23).put("event_timestamp", timestamp).put("device_id", deviceId)
                .put("chunk", chunk).put("last", last).put("file_size", size)
                .put("file_content", Base64.encodeToString(content, Base64.DEFAULT)).toString();
    }

    @Test
    public void missingRecordingIsFetchedFromTheBabyInChunksAndPlayed() throws Exception {
        NativePhone me = NativePhone.main();
        NativePhone baby = TestApp.phone("Baby phone");
        // This phone acts in mode 2 and the paired baby in mode 1. Both the app field and the
        // library get mode 2.
        NativePhone.pair(me, baby);
        baby.setAppMode(1);
        BabyMonitorApp.instance.appMode = 2;
        BabyMonitorLib.setAppMode(2);
        // Waits for the baby to receive a type 3 message before the screen opens.
        assertNotNull(baby.awaitMessage(3, 5000));
        int babyId = baby.localConfig.deviceId;
        long timestamp = System.currentTimeMillis() - MINUTE;

        ActivityController<ImageActivity> controller = open(babyId, timestamp, true);
        ImageActivity activity = controller.get();
        // The progress bar shows while the recording is being fetched.
        assertEquals(View.VISIBLE, activity.waitingProgressBar.getVisibility());
        JSONObject request = baby.awaitMessage(22, 5000);
        assertEquals(timestamp, request.getLong("event_timestamp"));
        assertEquals(babyId, request.getInt("device_id"));

        // The request names the device that asked, and the baby's chunks are addressed back to
        // that id.
        int parents = request.getInt("request_device_id");
        baby.sendRemoteMessage(chunk(timestamp, babyId, 0, false, new byte[]{1, 2, 3}, 5), "EVENT_RECORDING", parents);
        baby.sendRemoteMessage(chunk(timestamp, babyId, 1, true, new byte[]{4, 5}, 5), "EVENT_RECORDING", parents);

        // A non-null player is the sign that the last chunk was written and playback began.
        assertTrue(TestApp.idleUntil(() -> activity.player != null, 5000));
        File recording = new File(activity.recordingPath);
        // The chunks are joined in index order: 1,2,3 from chunk 0 and 4,5 from chunk 1.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(recording.toPath()));
        assertEquals(View.GONE, activity.waitingProgressBar.getVisibility());
        assertEquals(View.GONE, activity.imageView.getVisibility());
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        assertTrue(activity.player.getPlayWhenReady());

        // Destroying the activity clears the player field.
        controller.pause().stop().destroy();
        assertNull(activity.player);
    }

    /**
     * NATIVE graphics mode makes the decoded bitmap hold real pixels, so a pixel colour can be
     * read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void localImageIsShownAndSharedThroughTheFileProvider() throws Exception {
        int own = BabyMonitorApp.getLocalConfig().deviceId;
        long timestamp = System.currentTimeMillis() - MINUTE;
        byte[] jpeg = ArchiveTestData.jpeg(Color.BLUE);
        imageFile(own, timestamp, jpeg);

        ImageActivity activity = open(own, timestamp, false).get();
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        int pixel = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap().getPixel(2, 2);
        // JPEG is lossy, so the blue colour is checked by range rather than by exact value.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        // After a tap the image is scaled with CENTER_CROP.
        activity.imageView.performClick();
        assertEquals(ImageView.ScaleType.CENTER_CROP, activity.imageView.getScaleType());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI uses the app's file provider authority and maps the archive file to
        // /archive/ plus its file name.
        assertEquals("pl.beltavia.petmonitor.fileprovider", uri.getAuthority());
        assertEquals("/archive/" + new File(activity.imagePath).getName(), uri.getPath());
    }

    @Test
    public void aRecordingThatIsMissingOrFailsToWriteIsReportedAndNotPlayed() throws Exception {
        long timestamp = System.currentTimeMillis() - MINUTE;
        // Device 77 is not paired, so the test injects the replies itself through putLocalMessage.
        ImageActivity activity = open(77, timestamp, true).get();

        // A reply flagged missing, and not still recording, must end the wait with a toast.
        BabyMonitorLib.putLocalMessage(new JSONObject().put("type", 23).put("event_timestamp", timestamp)
                .put("device_id", 77).put("missing", true).put("still_recording", false).toString(), "test");
        assertTrue(TestApp.idleUntil(() -> "The recording does not exist.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, activity.waitingProgressBar.getVisibility());

        // the temp path is taken by a directory, so writing the chunk fails
        assertTrue(new File(EventArchive.getTempPath(activity.recordingPath)).mkdirs());
        // A single chunk that is both first and last: one byte of a one-byte file.
        BabyMonitorLib.putLocalMessage(chunk(timestamp, 77, 0, true, new byte[]{1}, 1), "test");
        assertTrue(TestApp.idleUntil(() -> "Failed to download the recording.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failed write nothing appears at the final path and no player starts.
        assertFalse(new File(activity.recordingPath).exists());
        assertNull(activity.player);
    }
}
