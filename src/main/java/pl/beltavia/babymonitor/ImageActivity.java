/*
 * Shows one archived event's snapshot image and, when the intent marks the event as having a
 * recording, plays that video or asks the remote device to send it. onCreate reads the device id
 * and timestamp from the intent, shows image bytes passed in the intent or else the archived image
 * file, and for a remote device sends an EVENT_GET_RECORDING message with a waiting bar and a
 * 10-second timeout. The player is built and released in onResume/onPause at API 23 or below and
 * in onStart/onStop above it. Before each release, and when instance state is saved,
 * updateStartPosition records the position and play-when-ready flag so playback resumes there. The
 * share menu offers the recording if its file exists, otherwise the image file.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

public class ImageActivity extends AppCompatActivity {
	/**
	 * Stays null when the image came from intent bytes or no archived file exists, which hides the
	 * share item unless a recording exists.
	 */
	public String imagePath;
	public ImageView imageView;
	public ProgressBar waitingProgressBar;
	public ProgressBar downloadProgressBar;

	public int deviceId;
	public long timestamp;
	public ParentsModeController parentsMode;
	public boolean liveAudioWasOn = false;
	public StyledPlayerView playerView;
	public String recordingPath;
	public ExoPlayer player;
	public boolean fullscreen = false;
	public boolean autoPlay;
	/**
	 * Playback position in milliseconds passed to seekTo; starts as the value set by
	 * clearStartPosition.
	 */
	public long startPosition;
	public int retryLimit = 6;
	/**
	 * Shared by the download poll and the request timeout; onPause removes every callback posted
	 * to it.
	 */
	public final Handler handler = new Handler();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "onCreate");

		// After recreation, restore playback state so the video continues where it stopped instead
		// of restarting.
		if (savedInstanceState != null) {
			autoPlay = savedInstanceState.getBoolean("auto_play");
			startPosition = savedInstanceState.getLong("position");
			fullscreen = savedInstanceState.getBoolean("fullscreen");
		} else {
			clearStartPosition();
		}

		BabyMonitorApp.applyLanguage(this);

		setContentView(R.layout.activity_image);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// hide title
		setTitle("");

		parentsMode = BabyMonitorApp.instance.parentsMode;
		if (parentsMode != null) {
			// True only if an audio output existed and was not muted at creation. onPause resets
			// muted to false only in that case.
			liveAudioWasOn = parentsMode.audioOutput != null && !parentsMode.audioOutput.muted;
		}
		// Missing extras default to 0.
		deviceId = getIntent().getIntExtra("DEVICE_ID", 0);
		timestamp = getIntent().getLongExtra("TIMESTAMP", 0);

		// With parents mode active only the time is shown; otherwise date and time.
		DateFormat format = (parentsMode != null) ? DateFormat.getTimeInstance(DateFormat.MEDIUM) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		setTitle(format.format(new Date(timestamp)));

		imageView = findViewById(R.id.imageView);
		playerView = findViewById(R.id.styledPlayerView);
		playerView.setVisibility(View.GONE);
		waitingProgressBar = findViewById(R.id.waitingProgressBar);
		waitingProgressBar.setVisibility(View.GONE);
		downloadProgressBar = findViewById(R.id.downloadProgressBar);
		downloadProgressBar.setVisibility(View.GONE);

		boolean show = false;
		byte[] image = getIntent().getByteArrayExtra("IMAGE");
		// An array of 0 or 1 bytes counts as no image and falls back to the archived file.
		if (image != null && image.length > 1) {
			// we have image data
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			show = true;
		} else {
			this.imagePath = EventArchive.getInstance().getImagePath(deviceId, timestamp);
			if (FileUtils.exists(imagePath)) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
				show = true;
			} else {
				imagePath = null;
			}
		}
		if (show) {
			imageView.setOnClickListener(new ActionClickListener(3, this));
		} else {
			BabyMonitorLib.log(Log.ERROR,"ImageActivity","No image!");
			imageView.setVisibility(View.GONE);
		}

		// Three cases: the file exists and is played from onStart or onResume; this device
		// recorded the event, so there is nothing to fetch; or a remote device must send it.
		if (getIntent().getBooleanExtra("RECORDING", false)) {
			recordingPath = EventArchive.getInstance().getRecordingPath(deviceId, timestamp);
			if (FileUtils.exists(recordingPath)) {
				// ok
			} else if (deviceId == BabyMonitorApp.getLocalConfig().deviceId) {
				BabyMonitorLib.log(Log.ERROR,"ImageActivity","No local recording: " + recordingPath);
			} else {
				// get recording
				String tempPath = EventArchive.getTempPath(recordingPath);
				// A temp file means a download is already running, so only progress is watched,
				// checked again after 1000 ms.
				if (FileUtils.exists(tempPath)) {
					// already requested by someone - update progress bar
					waitingProgressBar.setVisibility(View.VISIBLE);
					handler.postDelayed(new ActionRunnable(this, 1, handler), 1000);
				} else {
					requestRecording();
				}
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_image, menu);
		return true;
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Release the current player and reset the position so the next playback starts from its
		// default position with autoplay.
		releasePlayer();
		clearStartPosition();
		setIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_share) {
			// share image or recording
			File file = null;
			String type = null;
			String fileExtension = null;
			// A recording takes precedence over the image when both exist.
			if (recordingPath != null && FileUtils.exists(recordingPath)) {
				file = new File(recordingPath);
				type = "video/mp4";
				fileExtension = ".mp4";
			} else {
				// If no image file exists, file stays null and nothing is shared.
				type = "image/jpeg";
				fileExtension = ".jpg";
				if (imagePath != null && FileUtils.exists(imagePath)) {
					file = new File(imagePath);
				}
			}
			if (file != null) {
				Date eventDate = new Date(timestamp);
				// Locale.US keeps the digits ASCII; the name is 8 date digits, an underscore, 6
				// time digits, then the extension.
				SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
				String fileName = fileNameFormat.format(eventDate) + fileExtension;
				// FileProvider.getUriForFile throws IllegalArgumentException if the file lies
				// outside the paths configured for this authority.
				Uri uri = FileProvider.getUriForFile(this, "pl.beltavia.petmonitor.fileprovider", file).buildUpon().appendQueryParameter("displayName", fileName).build();

				// build the share intent and show the chooser
				ShareCompat.IntentBuilder.from(this).setType(type).setStream(uri).startChooser();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();

		BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "onPause");

		// Up to API 23 the player lives between onResume and onPause; above it between onStart and
		// onStop.
		if (Build.VERSION.SDK_INT <= 23) {
			if (playerView != null) {
				if (playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
					((GLSurfaceView) playerView.getVideoSurfaceView()).onPause();
				}
			}
			releasePlayer();
		}
		// Drops a pending poll or timeout so neither runs while the activity is paused.
		handler.removeCallbacksAndMessages(null);
		// Unmutes live audio only if it was unmuted when this activity was created.
		if (parentsMode != null && liveAudioWasOn && parentsMode.audioOutput != null) {
			parentsMode.audioOutput.muted = false;
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Set visibility
		MenuItem shareItem = menu.findItem(R.id.action_share);
		// Re-evaluated each time the menu is prepared, so it follows files that appear or
		// disappear.
		shareItem.setVisible((imagePath != null && FileUtils.exists(imagePath)) || (recordingPath != null && FileUtils.exists(recordingPath)));

		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "onResume");

		// Above API 23 the player normally already exists from onStart, so it is only built here
		// when it is null.
		if (recordingPath != null && FileUtils.exists(recordingPath) && (Build.VERSION.SDK_INT <= 23 || player == null)) {
			startPlayback();
			if (playerView != null) {
				if (playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
					((GLSurfaceView) playerView.getVideoSurfaceView()).onResume();
				}
			}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Captures the live player position first, otherwise the saved value could be stale.
		updateStartPosition();

		outState.putBoolean("auto_play", autoPlay);
		outState.putLong("position", startPosition);
		outState.putBoolean("fullscreen", fullscreen);
	}

	@Override
	public final void onStart() {
		super.onStart();

		BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "onStart");

		if (recordingPath != null && FileUtils.exists(recordingPath) && Build.VERSION.SDK_INT > 23) {
			startPlayback();
			if (playerView != null) {
				if (playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
					((GLSurfaceView)playerView.getVideoSurfaceView()).onResume();
				}
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();

		BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "onStop");

		if (Build.VERSION.SDK_INT > 23) {
			if (playerView != null) {
				if (playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
					((GLSurfaceView)playerView.getVideoSurfaceView()).onPause();
				}
			}
			releasePlayer();
		}
	}

	// up navigation from the action bar
	@Override
	public final boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public final void clearStartPosition() {
		autoPlay = true;
		// Long.MIN_VALUE + 1; kept until updateStartPosition stores a real position of 0 or more.
		startPosition = -9223372036854775807L;

		BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "clearStartPosition: Position: " + startPosition);
	}

	public final void startPlayback() {
		// The Uri below is built from recordingPath unconditionally, so callers in this class
		// check the file exists first.
		if (recordingPath != null && FileUtils.exists(recordingPath)) {
			playerView.setVisibility(View.VISIBLE);
		}

		if (player == null) {
			// The player is created once and reused; setMediaItem below replaces its media on each
			// call.
			player = new ExoPlayer.Builder(this).build();
			player.setPlayWhenReady(autoPlay);
			playerView.setPlayer(player);

			player.addListener(new ImageActivityPlayerListener(this));
			playerView.setFullscreenButtonClickListener(new RecordingDownloadCallback(this));
			updateFullscreen();
		}

		Uri uri = Uri.fromFile(new File(recordingPath));
		player.setMediaItem(MediaItem.fromUri(uri));
		player.prepare();
		// Seeks to the saved position so playback resumes after a release or recreation.
		player.seekTo(startPosition);

		imageView.setVisibility(View.GONE);
	}

	public final void releasePlayer() {
		if (player != null) {
			// Must run before release, because the position can no longer be read afterwards.
			updateStartPosition();

			player.release();

			player = null;
			playerView.setPlayer(null);
		}

		// remove ads
		playerView.getAdViewGroup().removeAllViews();
	}

	public final void requestRecording() {
		waitingProgressBar.setVisibility(View.VISIBLE);

		// change mode if needed
		if (BabyMonitorApp.instance.appMode == 0) {
			// Switches the app mode only from mode 0; other modes are left alone.
			BabyMonitorLib.setAppMode(6);
		}

		// timeout if device does not answer
		TaskRunnable timeoutTask = new TaskRunnable(3, this);
		// Fires after 10 seconds if the device has not answered; onPause cancels it by clearing
		// the handler.
		handler.postDelayed(timeoutTask, 10000);

		EventArchive eventArchive = EventArchive.getInstance();
		long eventTimestamp = timestamp;
		int eventDeviceId = deviceId;
		RecordingDownloadCallback listener = new RecordingDownloadCallback(this);
		// The archive keeps a single listener and event timestamp, so a later request replaces
		// this activity's callback.
		eventArchive.listener = listener;
		eventArchive.currentEventTimestamp = eventTimestamp;
		try {
			JSONObject json = new JSONObject();
			json.put("type", 22);
			json.put("type_name", "EVENT_GET_RECORDING");

			// timestamp is when the request is sent; event_timestamp identifies the event whose
			// recording is wanted.
			json.put("timestamp", Utils.now());
			json.put("event_timestamp", eventTimestamp);
			json.put("device_id", eventDeviceId);
			json.put("request_device_id", BabyMonitorApp.getLocalConfig().deviceId);

			String data = json.toString();

			BabyMonitorLib.sendRemoteMessage(data, "EVENT_GET_RECORDING", -1);
		} catch (JSONException e) {
			BabyMonitorLib.log(Log.ERROR, "Archive", "Prepare EVENT_GET_RECORDING failed: " + e);
		}
	}

	public final void updateFullscreen() {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		if (fullscreen) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getSupportActionBar().hide();
		} else {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getSupportActionBar().show();
		}
		// The changed flags only take effect once written back with setAttributes.
		getWindow().setAttributes(layoutParams);
	}

	public final void updateStartPosition() {
		if (player != null) {
			autoPlay = player.getPlayWhenReady();
			// Negative positions are clamped to 0, so the cleared start value is replaced by 0 or
			// more.
			startPosition = Math.max(0L, player.getContentPosition());

			BabyMonitorLib.log(Log.DEBUG, "ImageActivity", "updateStartPosition: Position: " + startPosition);
		}
	}
}
