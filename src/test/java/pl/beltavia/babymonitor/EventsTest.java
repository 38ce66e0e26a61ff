/*
 * Robolectric tests that seed the event archive through ArchiveTestData, then drive
 * HistoryActivity and EventsActivity and check their RecyclerView rows, the intents they start,
 * and what is left in the sessions and events tables and on disk. Each test seeds sessions and
 * events with times counted back from the current clock and calls drain before any screen opens.
 * Lists fill asynchronously, so each test polls TestApp.idleUntil with a 5000 ms limit before
 * reading rows. TestApp.stop runs after every test.
 */
package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.beltavia.petmonitor.R;

/** History of sessions, the events of one session, deleting a session and clearing the archive. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Device id passed to every event and imageFile call here, so the picture written for a noise
     * event carries the same id and time as that event.
     */
    private static final int BABY = 42;

    @After
    public void tearDown() throws Exception {
        TestApp.stop();
    }

    /**
     * RecyclerView creates view holders only after measure and layout, so without these calls
     * findViewHolderForAdapterPosition returns null and the chained itemView throws. The exact
     * 1080 by 4000 size is tall enough for the rows these tests read.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Uses the same SESSION_ID and SESSION_START extras that the history screen puts on its
     * intent, as the first test checks. setup() takes the activity through create, start and
     * resume.
     */
    private static EventsActivity openSession(long sessionId, long start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putExtra("SESSION_ID", sessionId).putExtra("SESSION_START", start);
        return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    /**
     * Expects the latest dialog to be an AlertDialog. Idling the main looper after the click runs
     * the work the click posted, so callers can assert on its effects right away.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Four sessions: one ten days old, one two hours old with two events, and two empty ones. Only
     * three survive, so opening the history removes the old session.
     */
    @Test
    public void historyShowsEachSessionWithItsDurationAfterRemovingOldOnesAndOpensItsEvents() throws Exception {
        // Captured once, so the expected date text and the intent extras below can be computed
        // exactly.
        long now = System.currentTimeMillis();
        long old = session(now - 10 * DAY);
        event(old, 1, now - 10 * DAY, BABY, false, false);
        long watched = session(now - 120 * MINUTE);
        event(watched, 1, now - 120 * MINUTE, BABY, false, false);
        event(watched, 3, now - 118 * MINUTE, BABY, false, false);
        long empty1 = session(now - 60 * MINUTE);
        long empty2 = session(now - 30 * MINUTE);
        drain();

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sessionsRecyclerView);
        // Both conditions are needed: the adapter showing three rows alone would not prove the
        // ten-day-old session was removed from the database.
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 3
                && count("SELECT COUNT(*) FROM sessions") == 3, 5000));

        // newest first; the two sessions without events stay apart
        assertEquals(empty2, ((app.db.SessionRow) ((java.util.List) activity.viewModel.database.getValue()).get(0)).sessionId);
        assertEquals(empty1, ((app.db.SessionRow) ((java.util.List) activity.viewModel.database.getValue()).get(1)).sessionId);
        // Position 2 is the watched session, because the two newer empty sessions come before it.
        View watchedRow = row(list, 2);
        // The expected text uses the default locale with a MEDIUM date and a SHORT time, taken
        // from the session start.
        String started = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(now - 120 * MINUTE));
        assertEquals(started, text(watchedRow, R.id.dateTimeTextView));
        // Its events are at now minus 120 and now minus 118 minutes, which gives 2 min.
        assertEquals("2 min", text(watchedRow, R.id.durationTextView));

        // The click must start EventsActivity with the session id and start time, which
        // openSession then mirrors.
        watchedRow.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(watched, next.getLongExtra("SESSION_ID", 0));
        assertEquals(now - 120 * MINUTE, next.getLongExtra("SESSION_START", 0));
    }

    /**
     * Types 1, 3, 4 and 5 appear as Start, Noise, Motion and Disconnected. The third event
     * argument marks the noise that has a picture, and the fourth marks the motion that has a
     * recording. The four events plus three rows between them make seven items.
     */
    @Test
    public void eventListShowsEventsThumbnailsRecordingsAndSleepAndKeepsTheChosenOrder() throws Exception {
        long start = System.currentTimeMillis() - 60 * MINUTE;
        long sessionId = session(start);
        event(sessionId, 1, start, BABY, false, false);
        event(sessionId, 3, start + 5 * MINUTE, BABY, true, false);
        // The red JPEG at the noise's exact time is what the noise row shows as a thumbnail.
        imageFile(BABY, start + 5 * MINUTE, jpeg(Color.RED));
        event(sessionId, 4, start + 65 * MINUTE, BABY, false, true);
        event(sessionId, 5, start + 66 * MINUTE, BABY, false, false);
        drain();

        EventsActivity activity = openSession(sessionId, start);
        RecyclerView list = activity.findViewById(R.id.eventsRecyclerView);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000));

        assertEquals("Start", text(row(list, 0), R.id.eventTextView));
        // The noise comes 5 minutes after the start, so the gap row reads Sleep 5 min.
        assertEquals("Sleep 5 min", text(row(list, 1), R.id.sleepTextView));
        View noise = row(list, 2);
        assertEquals("Noise", text(noise, R.id.eventTextView));
        assertEquals(View.VISIBLE, noise.findViewById(R.id.eventImageView).getVisibility());
        assertEquals(View.GONE, noise.findViewById(R.id.playImageView).getVisibility());
        // the row shown again for a noise whose picture is missing: the red one is not left there
        EventViewHolder recycled = (EventViewHolder) list.getChildViewHolder(noise);
        // Confirms the holder really shows the red picture first, so the null check after
        // rebinding proves the image was cleared.
        assertTrue(recycled.eventImage.getDrawable() != null);
        recycled.bind(activity, new EventListItem(new app.db.Event(sessionId, 3, start + 7 * MINUTE, BABY, true, false)));
        assertTrue(recycled.eventImage.getDrawable() == null);
        // Noise at +5 min and motion at +65 min leave 60 minutes, shown as 1 h 0 min.
        assertEquals("Sleep 1 h 0 min", text(row(list, 3), R.id.sleepTextView));
        View motion = row(list, 4);
        assertEquals("Motion", text(motion, R.id.eventTextView));
        assertEquals(View.VISIBLE, motion.findViewById(R.id.playImageView).getVisibility());
        // The shadow records the resource the drawable was made from, so the play icon is checked
        // by its id.
        assertEquals(R.drawable.ic_action_play, shadowOf(((ImageView) motion.findViewById(R.id.playImageView)).getDrawable()).getCreatedFromResId());
        assertEquals("Disconnected", text(row(list, 6), R.id.eventTextView));

        shadowOf(activity).clickMenuItem(R.id.action_swap_order);
        assertEquals("Disconnected", text(row(list, 0), R.id.eventTextView));
        // A fresh EventsActivity still lists Disconnected first, so the swapped order outlives the
        // activity that chose it.
        EventsActivity reopened = openSession(sessionId, start);
        RecyclerView list2 = reopened.findViewById(R.id.eventsRecyclerView);
        assertTrue(TestApp.idleUntil(() -> list2.getAdapter().getItemCount() == 7, 5000));
        assertEquals("Disconnected", text(row(list2, 0), R.id.eventTextView));
    }

    /**
     * Only the doomed session gets a picture, so the test can check that the file goes with it.
     */
    @Test
    public void deletingASessionRemovesItsEventsAndFiles() throws Exception {
        long start = System.currentTimeMillis() - 30 * MINUTE;
        long doomed = session(start);
        event(doomed, 1, start, BABY, false, false);
        event(doomed, 3, start + MINUTE, BABY, true, false);
        File image = imageFile(BABY, start + MINUTE, jpeg(Color.GRAY));
        long kept = session(start + 10 * MINUTE);
        event(kept, 1, start + 10 * MINUTE, BABY, false, false);
        drain();

        EventsActivity activity = openSession(doomed, start);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();

        // The event screen closes itself after the confirmed delete.
        assertTrue(activity.isFinishing());
        // Removal runs after the click returns, so the test polls until the session row and the
        // JPEG are both gone.
        assertTrue(TestApp.idleUntil(() -> count("SELECT COUNT(*) FROM sessions WHERE session_id = ?", doomed) == 0
                && !image.exists(), 5000));
        drain();
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE session_id = ?", doomed));
        // The other session's event is untouched, so the delete is limited to one session id.
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE session_id = ?", kept));
    }

    /**
     * The history menu's delete empties the list, the image and the events table, but unlike the
     * event screen the activity stays open.
     */
    @Test
    public void clearingTheHistoryEmptiesTheArchive() throws Exception {
        long start = System.currentTimeMillis() - 30 * MINUTE;
        long sessionId = session(start);
        event(sessionId, 3, start, BABY, true, false);
        File image = imageFile(BABY, start, jpeg(Color.GRAY));
        drain();

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sessionsRecyclerView);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();

        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 0, 5000));
        assertFalse(image.exists());
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
        assertFalse(activity.isFinishing());
    }
}
