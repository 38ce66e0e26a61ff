/*
 * Keeps the list of voice commands in LiveData and their audio files in a "voice_commands" folder
 * under the app's files directory. The list is loaded from the local config JSON when the
 * singleton is created, and files that no command names are then deleted. Commands play through
 * MediaPlayer using a FileProvider URI. sendUpdatedList pushes the list to the server and to
 * paired devices as JSON. Recordings a device lacks are sent as base64 messages by
 * sendMissingRecordings and written by storeMissingRecording. Every path built from a command's
 * file name is checked with isInDirectory before it is read or written.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceCommandManager {

	private static final String TAG = "VoiceCommandManager";

	public static VoiceCommandManager instance;

	public MediaPlayer player;
	public MediaRecorder recorder;
	public final androidx.lifecycle.MutableLiveData commands = new androidx.lifecycle.MutableLiveData();

	public String directory;
	public Context context;
	public File currentFile;
	/** Where a new recording is made before it is saved under directory. */
	public File storageDir;

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static VoiceCommandManager getInstance() {
		if (instance == null)
			instance = new VoiceCommandManager();
		return instance;
	}

	/**
	 * The empty list is set before loading, so findCommand and sendUpdatedList find a list even
	 * when the config holds no JSON.
	 */
	public VoiceCommandManager() {
		commands.setValue(new ArrayList<VoiceCommand>());
		context = BabyMonitorApp.getAppContext();
		directory = new File(context.getFilesDir(), "voice_commands").getPath();
		new File(directory).mkdirs();
		storageDir = context.getCacheDir();
		loadCommands(BabyMonitorApp.getLocalConfig().voiceCommands);
	}

	/**
	 * A null or empty string returns early and leaves the current list as it is. A JSON error
	 * aborts before the file sweep, so no file is deleted and the list is not replaced.
	 */
	public final void loadCommands(final String json) {
		if (json == null || json.isEmpty())
			return;

		final List<VoiceCommand> list = new ArrayList<>();

		try {
			final JSONArray array = new JSONArray(json);

			for (int i = 0; i < array.length(); i++) {
				final JSONObject object = array.getJSONObject(i);
				final VoiceCommand command = new VoiceCommand(object.getLong("command_id"), object.getString("command_name"), object.getString("file_name"),
						object.getInt("device_id"), FileUtils.existsIn(directory, object.getString("file_name")));
				list.add(command);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			BabyMonitorLib.log(Log.ERROR, TAG, "init failed: " + e);
			return;
		}

		// Sweep: each file in the directory that no loaded command names is deleted. If the folder
		// holds a and b but the list names only a, then b is removed.
		final File dir = new File(directory);
		final String[] filesOnDir = dir.list();
		if (filesOnDir != null)
			for (final String fileName : filesOnDir) {
				boolean exists = false;
				for (final VoiceCommand command : list) {
					exists = fileName.equals(command.fileName);
					if (exists)
						break;
				}
				if (!exists) {
					final File file = new File(directory, fileName);
					if (file.delete())
						BabyMonitorLib.log(Log.DEBUG, TAG, "buildList: removed " + fileName);
					else
						BabyMonitorLib.log(Log.ERROR, TAG, "buildList: failed to remove " + fileName);
				}
			}
		else
			BabyMonitorLib.log(Log.ERROR, TAG, "buildList: Failed to get list of files from " + directory);

		// postValue delivers asynchronously, so a getValue() call right after this may still see
		// the previous list.
		commands.postValue(list);
	}

	/**
	 * Compares canonical paths, so a name such as "../x" that resolves outside the folder gives
	 * false. The trailing separator stops a sibling such as "voice_commands2" from matching, and
	 * the folder path itself also gives false. Any IOException counts as outside.
	 */
	boolean isInDirectory(final File file) {
		try {
			final String base = new File(directory).getCanonicalPath();
			final String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Linear search that returns the first command with the id, or null when none has it.
	 */
	public final VoiceCommand findCommand(final long id) {
		for (final VoiceCommand command : (List<VoiceCommand>) commands.getValue()) {
			if (command.id == id)
				return command;
		}
		return null;
	}

	/**
	 * Any current player is stopped first. If MediaPlayer.create returns null, the method returns
	 * without starting playback and without calling the callback.
	 */
	public void playFile(final File file, final VoiceCommandCallback callback) {
		BabyMonitorLib.log(Log.DEBUG, TAG, "startPlaying: " + file.getAbsolutePath() + ", exists: " + FileUtils.exists(file.getAbsolutePath()));

		if (player != null)
			stopPlaying();

		final Uri uri = FileProvider.getUriForFile(context, "pl.beltavia.petmonitor.fileprovider", file);
		player = MediaPlayer.create(context, uri);
		if (player == null)
			return;

		player.setOnCompletionListener(new VoiceCommandCompletionListener(this, callback));
		player.start();
	}

	/**
	 * True means the file was inside the folder, existed and was passed to playFile; it does not
	 * confirm that the player was created.
	 */
	public final boolean playCommand(final VoiceCommand command, final VoiceCommandCallback callback) {
		final File file = new File(directory, command.fileName);
		if (!isInDirectory(file)) {
			BabyMonitorLib.log(Log.ERROR, TAG, "Invalid audio file name: " + command.id);
			return false;
		}
		if (file.exists()) {
			playFile(file, callback);
			return true;
		}
		else {
			BabyMonitorLib.log(Log.ERROR, TAG, "Audio file does not exists: " + command.id + ", " + file);
			return false;
		}
	}

	/**
	 * Errors from stop or release are only logged, and player is cleared in every case, so a later
	 * playFile starts fresh.
	 */
	public void stopPlaying() {
		BabyMonitorLib.log(Log.DEBUG, TAG, "stopPlaying");
		if (player != null) {
			try {
				if (player.isPlaying())
					player.stop();

				player.release();
			}
			catch (Exception e) {
				BabyMonitorLib.log(Log.ERROR, TAG, "stopPlaying exception: " + e);
			}
			player = null;
		}
	}

	/**
	 * A JSON error part-way leaves the commands added so far in the array, and that partial list
	 * is still sent.
	 */
	public void sendUpdatedList() {
		final List<VoiceCommand> list = (List<VoiceCommand>) commands.getValue();
		final JSONArray array = new JSONArray();

		try {
			for (final VoiceCommand command : list) {
				final JSONObject object = new JSONObject();
				object.put("command_id", command.id);
				object.put("command_name", command.name);
				object.put("file_name", command.fileName);
				object.put("device_id", command.deviceId);
				array.put(object);
			}
		}
		catch (JSONException e) {
			BabyMonitorLib.log(Log.ERROR, TAG, "sendUpdatedList: exception: " + e);
		}

		final String listJson = array.toString();
		final int userId = BabyMonitorApp.getLocalConfig().userId;
		final JSONObject request = new JSONObject();
		try {
			// The list goes in as a JSON string, not as a nested array.
			request.put("voice_commands", listJson);
			BabyMonitorLib.requestApi("PUT", "/users/" + userId, request.toString());
		}
		catch (JSONException e) {
			ErrorLog.logMessage(e, ErrorLog.startMessage(e, "updateVoiceCommands: JSON error: "), Log.ERROR, "Api");
		}

		final HashMap<String, String> params = new HashMap<>();
		params.put("list", listJson);
		// Paired devices receive the same list string through a notification.
		BabyMonitorApi.sendNotification("voice_commands", params, PairedDevicesManager.getInstance().getNotificationTokens());
	}

	// Returns false when the recording could not be encoded
	private boolean sendMissingRecording(final VoiceCommand command) {
		// A command whose file is not on this device is skipped and counts as success. An invalid
		// name also returns true, so the caller moves on to the next command.
		if (command.fileAvailable) {
			final File file = new File(directory, command.fileName);
			if (!isInDirectory(file)) {
				BabyMonitorLib.log(Log.ERROR, TAG, "missingRecordingsRequested: invalid file name: " + command.id);
				return true;
			}
			final String fileContent = FileUtils.readBase64(0, 0, file.getPath());
			if (fileContent == null) {
				BabyMonitorLib.log(Log.ERROR, TAG, "missingRecordingsRequested: failed to encode file: " + command.id);
				return false;
			}
			try {
				final JSONObject object = new JSONObject();
				object.put("type", 19);
				object.put("type_name", "VOICE_COMMAND_FILE");
				object.put("timestamp", Utils.now());
				object.put("command_id", command.id);
				object.put("file_content", fileContent);
				BabyMonitorLib.sendRemoteMessage(object.toString(), "VOICE_COMMAND_FILE", -1);
				BabyMonitorLib.log(Log.DEBUG, TAG, "missingRecordingsRequested: sent recording: " + command.id + ", size: " + file.length() + " -> " + (fileContent.length()) + " b");
			}
			catch (JSONException e) {
				BabyMonitorLib.log(Log.ERROR, TAG, "Prepare VOICE_COMMAND_MISSING failed: " + e);
			}
		}
		return true;
	}

	/**
	 * Ids that are missing or not numbers read as 0. Commands not found are logged and skipped,
	 * but the first recording that fails to encode stops the whole loop.
	 */
	public final void sendMissingRecordings(final JSONObject message) {
		final JSONArray missingRecordingsArray = message.optJSONArray("missing_commands");
		if (missingRecordingsArray == null) {
			BabyMonitorLib.log(Log.ERROR, TAG, "missingRecordingsRequested: no missing_commands");
			return;
		}
		for (int i = 0; i < missingRecordingsArray.length(); i++) {
			final long commandId = missingRecordingsArray.optLong(i, 0);
			final VoiceCommand command = findCommand(commandId);
			if (command != null) {
				if (!sendMissingRecording(command))
					return;
			}
			else {
				BabyMonitorLib.log(Log.ERROR, TAG, "missingRecordingsRequested: no voice command: " + commandId);
			}
		}
	}

	/**
	 * Writes the recording only when the command is known, its file is absent and its name stays
	 * inside the folder. A write error returns before fileAvailable is set, so a later message can
	 * try again.
	 */
	public final void storeMissingRecording(final JSONObject message) {
		final long commandId = message.optLong("command_id", 0L);
		final VoiceCommand command = findCommand(commandId);
		if (command != null) {
			final String fileName = command.fileName;
			if (!command.fileAvailable) {
				final String fileContentBase64 = message.optString("file_content");
				if (!isInDirectory(new File(directory, fileName))) {
					BabyMonitorLib.log(Log.ERROR, TAG, "storeMissingRecording: invalid file name: " + commandId);
					return;
				}
				try {
					final File dir = new File(directory);
					if (!dir.exists())
						dir.mkdirs();

					FileUtils.writeBase64(fileContentBase64, new File(directory, fileName).getAbsolutePath(), false);
				}
				catch (IOException e) {
					BabyMonitorLib.log(Log.ERROR, TAG, "storeMissingRecording: failed to decode and write file: " + commandId);
					e.printStackTrace();
					return;
				}
				command.fileAvailable = true;
				BabyMonitorLib.log(Log.DEBUG, TAG, "storeMissingRecording: stored recording: " + commandId + ", size: " + new File(directory, fileName).length() + " b");
				// Setting the same list again makes LiveData notify observers of the changed
				// fileAvailable flag.
				commands.setValue(commands.getValue());
			}
			else {
				BabyMonitorLib.log(Log.DEBUG, TAG, "storeMissingRecording: voice command recording exists, skipping " + commandId);
			}
		}
		else {
			BabyMonitorLib.log(Log.ERROR, TAG, "storeMissingRecording: no voice command: " + commandId);
		}
	}
}
