package pl.beltavia.babymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import pl.beltavia.petmonitor.R;

/** Voice commands: the list screen, recording, playing, sync to the baby and play on it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NativePhone me;
    private NativePhone other;
    private VoiceCommandManager manager;

    @Before
    public void setUp() throws Exception {
        VoiceCommandManager.instance = null;
        me = TestApp.signedIn();
        manager = VoiceCommandManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        manager.stopPlaying();
        TestApp.stop();
    }

    /** A saved command whose recording is on this phone (playable under Robolectric). */
    private VoiceCommand command(long id, String name) throws Exception {
        File file = new File(manager.directory, id + ".3gpp");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                FileProvider.getUriForFile(app, "pl.beltavia.petmonitor.fileprovider", file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new VoiceCommand(id, name, file.getName(), me.localConfig.deviceId, true);
    }

    private void setCommands(VoiceCommand... commands) {
        List<VoiceCommand> list = new ArrayList<>();
        for (VoiceCommand c : commands) {
            list.add(c);
        }
        manager.commands.setValue(list);
    }

    private RecyclerView openList(VoiceCommandsActivity activity) {
        RecyclerView list = activity.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONArray uploadedList() throws Exception {
        return new JSONArray(BackendServerStandIn.inProcess().user(me.localConfig.userId).getString("voice_commands"));
    }

    @Test
    public void listShowsSavedCommandsAndTheEmptyListLetsOneAdd() throws Exception {
        VoiceCommandsActivity empty = Robolectric.buildActivity(VoiceCommandsActivity.class).setup().get();
        assertEquals(0, empty.adapter.getItemCount());
        assertTrue(empty.addButton.isEnabled());

        VoiceCommand waiting = new VoiceCommand(2, "Sleep", "2.3gpp", 77, false);
        setCommands(command(1, "Hush"), waiting);
        VoiceCommandsActivity activity = Robolectric.buildActivity(VoiceCommandsActivity.class).setup().get();
        RecyclerView list = openList(activity);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Hush", ((TextView) row(list, 0).findViewById(R.id.commandNameTextView)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.statusTextView).getVisibility());
        assertEquals(activity.getString(R.string.waiting_for_synchronization),
                ((TextView) row(list, 1).findViewById(R.id.statusTextView)).getText().toString());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.playImageButton).getVisibility());

        setCommands(command(1, "a"), command(2, "b"), command(3, "c"), command(4, "d"),
                command(5, "e"), command(6, "f"), command(7, "g"), command(8, "h"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.addButton.isEnabled());   // at most 8
    }

    @Test
    public void recordTimerStopSaveAddsTheCommandAndUploadsTheList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceCommandsActivity activity = Robolectric.buildActivity(VoiceCommandsActivity.class).setup().get();
        activity.addButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordingDialogFragment fragment = (RecordingDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_dialog_recording");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        manager.recorder = new MediaRecorder() {   // storage not writable
            @Override
            public void prepare() throws IOException {
                throw new IOException("no space");
            }
        };
        fragment.recordButton.performClick();
        assertNull(manager.recorder);
        assertFalse(fragment.recordingCommand);

        fragment.recordButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(manager.recorder).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(fragment.progressBar.getProgress() <= 100 && fragment.progressBar.getVisibility() == View.VISIBLE);
        Files.write(manager.currentFile.toPath(), new byte[] {1, 2, 3});   // what the microphone recorded
        fragment.recordButton.performClick();
        assertNull(manager.recorder);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        fragment.commandNameInput.setText("Hush");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<VoiceCommand> saved = (List<VoiceCommand>) manager.commands.getValue();
        assertEquals(1, saved.size());
        assertEquals("Hush", saved.get(0).name);
        assertTrue(new File(manager.directory, saved.get(0).fileName).exists());
        assertTrue(TestApp.runUntil(() -> {
            try {
                return uploadedList().getJSONObject(0).getString("command_name").equals("Hush");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertTrue(TestApp.runUntil(() -> BackendServerStandIn.inProcess().notifications().stream().anyMatch(n ->
                n.optString("type").equals("voice_commands") && n.optJSONObject("data").optString("list").contains("Hush")), 5000));
    }

    @Test
    public void savedCommandsAreListedAgainAfterARestart() throws Exception {
        setCommands(command(1, "Hush"));
        manager.sendUpdatedList();
        assertTrue(TestApp.runUntil(() -> BackendServerStandIn.inProcess().user(me.localConfig.userId).has("voice_commands"), 5000));

        VoiceCommandManager.instance = null;   // a new start: the library signs in again
        me.signIn();
        manager = VoiceCommandManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        List<VoiceCommand> listed = (List<VoiceCommand>) manager.commands.getValue();
        assertEquals(1, listed.size());
        assertEquals("Hush", listed.get(0).name);
        assertTrue(listed.get(0).fileAvailable);
    }

    @Test
    public void playPlaysTheCommandAndPlayAgainStopsIt() throws Exception {
        setCommands(command(1, "Hush"));
        VoiceCommandsActivity activity = Robolectric.buildActivity(VoiceCommandsActivity.class).setup().get();
        RecyclerView list = openList(activity);
        row(list, 0).findViewById(R.id.playImageButton).performClick();
        assertNotNull(manager.player);
        assertTrue(manager.player.isPlaying());
        assertEquals(0, activity.adapter.selectedPosition);

        row(list, 0).findViewById(R.id.playImageButton).performClick();
        assertNull(manager.player);
        assertEquals(-1, activity.adapter.selectedPosition);
    }

    @Test
    public void renameAndDeleteUpdateTheListAndTheUpload() throws Exception {
        VoiceCommand hush = command(1, "Hush");
        setCommands(hush, command(2, "Sleep"));
        VoiceCommandsActivity activity = Robolectric.buildActivity(VoiceCommandsActivity.class).setup().get();
        RecyclerView list = openList(activity);

        row(list, 0).performClick();
        ConfirmDialogHelper.commandNameEditText.setText("Quiet");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quiet", hush.name);
        assertTrue(TestApp.runUntil(() -> {
            try {
                return uploadedList().getJSONObject(0).getString("command_name").equals("Quiet");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        row(list, 0).findViewById(R.id.deleteImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.adapter.getItemCount());
        assertFalse(new File(manager.directory, hush.fileName).exists());
        assertTrue(TestApp.runUntil(() -> {
            try {
                return uploadedList().length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // a file name from the other phone that points outside the directory: the entry goes, the file stays
        File outside = new File(new File(manager.directory).getParentFile(), "away.3gpp");
        Files.write(outside.toPath(), new byte[] {1});
        setCommands(new VoiceCommand(3, "Away", "../away.3gpp", me.localConfig.deviceId, true));
        list = openList(activity);
        row(list, 0).findViewById(R.id.deleteImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.adapter.getItemCount());
        assertTrue(outside.exists());
    }

    @Test
    public void babyGetsMissingRecordingsFromTheParentsAndPlaysACommand() throws Exception {
        setCommands(new VoiceCommand(7, "Hush", "7.3gpp", 77, false));
        other = TestApp.phone("Parents phone");
        NativePhone.pair(other, me);
        other.setAppMode(2);
        BabyMonitorApp.instance.setAppMode(1);

        JSONObject missing = TestApp.await(other, 18);
        assertEquals(7, missing.getJSONArray("missing_commands").getLong(0));
        other.sendRemoteMessage(new JSONObject().put("type", 19).put("command_id", 7)
                .put("file_content", Base64.encodeToString(new byte[] {4, 5, 6}, Base64.NO_WRAP)).toString(), "VOICE_COMMAND_FILE", -1);
        VoiceCommand command = manager.findCommand(7);
        assertTrue(TestApp.runUntil(() -> command.fileAvailable, 5000));
        File file = new File(manager.directory, "7.3gpp");
        assertEquals(3, file.length());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                FileProvider.getUriForFile(app, "pl.beltavia.petmonitor.fileprovider", file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        other.sendRemoteMessage(new JSONObject().put("type", 17).put("type_name", "VOICE_COMMAND_PLAY")
                .put("command_id", 7).toString(), "VOICE_COMMAND_PLAY", -1);
        assertTrue(TestApp.runUntil(() -> manager.player != null && manager.player.isPlaying(), 5000));
    }

    @Test
    public void parentsSendTheRecordingsTheBabyMissesAndAButtonPlaysACommandOnTheBaby() throws Exception {
        setCommands(command(1, "Hush"), command(2, "Sleep"));
        other = TestApp.phone("Baby phone");
        NativePhone.pair(me, other);
        other.setAppMode(1);
        BabyMonitorApp.instance.setAppMode(2);
        ParentsActivity activity = Robolectric.buildActivity(ParentsActivity.class).setup().get();
        assertTrue(TestApp.runUntil(() -> activity.hasDevice, 5000));

        other.sendRemoteMessage(new JSONObject().put("type", 18).put("type_name", "VOICE_COMMAND_MISSING")
                .put("missing_commands", new JSONArray().put(2)).toString(), "VOICE_COMMAND_MISSING", -1);
        JSONObject file = TestApp.await(other, 19);
        assertEquals(2, file.getLong("command_id"));
        assertEquals(3, Base64.decode(file.getString("file_content"), Base64.DEFAULT).length);

        activity.findViewById(R.id.voiceCommandsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sleep", ((TextView) activity.findViewById(R.id.voiceCommand1TextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voiceCommand1Button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.voiceCommand2Button).getVisibility());
        activity.findViewById(R.id.voiceCommand1Button).performClick();
        JSONObject play = TestApp.await(other, 17);
        assertEquals(2, play.getLong("command_id"));
    }
}
