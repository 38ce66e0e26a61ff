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
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.internal.measurement.n3_2;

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

/**
 * Shows one event's snapshot image and, when the intent has RECORDING set, its recording. Either
 * file can be shared. The recording is preferred when both exist.
 */
public class ImageActivity extends e.r_2 {
	public String imagePath;
	public ImageView imageView;
	public ProgressBar waitingProgressBar;
	public ProgressBar downloadProgressBar;

	public int deviceId;
	public long timestamp;
	public ParentsModeController device;
	public boolean deviceFlagSet = false;
	public StyledPlayerView playerView;
	public String recordingPath;
	public e2.j0_2 player;
	public boolean fullscreen = false;
	public boolean autoPlay;
	public long startPosition;
	public int retryLimit = 6;
	public final Handler handler = new Handler();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BabyMonitorLib.log(3, "ImageActivity", "onCreate");

		// Restores playback across recreation. A fresh start clears the position and turns
		// autoplay on.
		if (savedInstanceState != null) {
			autoPlay = savedInstanceState.getBoolean("auto_play");
			startPosition = savedInstanceState.getLong("position");
			fullscreen = savedInstanceState.getBoolean("fullscreen");
		} else {
			clearStartPosition();
		}

		BabyMonitorApp.applyLanguage(this);

		setContentView(R.layout.activity_image);
		e.b1_2 ab = q();
		ab.t(true);

		// hide title
		setTitle("");

		device = BabyMonitorApp.instance.parentsModeController;
		if (device != null) {
			// True only if an audio output existed and was not ready at creation. onPause resets
			// ready to false only in that case.
			deviceFlagSet = device.audioOutput != null && !device.audioOutput.ready;
		}
		deviceId = getIntent().getIntExtra("DEVICE_ID", 0);
		timestamp = getIntent().getLongExtra("TIMESTAMP", 0);

		// With a parents-mode controller only the time is shown. Otherwise the title shows date
		// and time.
		DateFormat format = (device != null) ? DateFormat.getTimeInstance(DateFormat.MEDIUM) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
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
		// A one-byte array counts as no image, so the archived file is tried instead.
		if (image != null && image.length > 1) {
			// we have image data
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			show = true;
		} else {
			this.imagePath = EventArchive.getInstance().getImagePath(deviceId, timestamp);
			if (n3_2.s(imagePath)) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
				show = true;
			} else {
				// Cleared so the share menu item and the share action both skip the image.
				imagePath = null;
			}
		}
		if (show) {
			imageView.setOnClickListener(new ActionRunnable(3, this));
		} else {
			BabyMonitorLib.log(6,"ImageActivity","No image!");
			imageView.setVisibility(View.GONE);
		}

		if (getIntent().getBooleanExtra("RECORDING", false)) {
			recordingPath = EventArchive.getInstance().getRecordingPath(deviceId, timestamp);
			if (n3_2.s(recordingPath)) {
				// ok
			} else if (deviceId == BabyMonitorApp.getLocalConfig().deviceId) {
				BabyMonitorLib.log(6,"ImageActivity","No local recording: " + recordingPath);
			} else {
				// get recording
				String temp = EventArchive.getTempPath(recordingPath);
				// A temp file means a download is already running. Poll once a second instead of
				// sending a second request.
				if (n3_2.s(temp)) {
					// already requested by someone - update progress bar
					waitingProgressBar.setVisibility(View.VISIBLE);
					Handler handler = new Handler();
					handler.postDelayed(new HandlerTask(this, 1, handler), 1000);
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

		releasePlayer();
		clearStartPosition();
		setIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_share) {
			// share image or recording
			File f = null;
			String type = null;
			String fileExtension = null;
			// The recording takes priority over the image when both files exist.
			if (recordingPath != null && n3_2.s(recordingPath)) {
				f = new File(recordingPath);
				type = "video/mp4";
				fileExtension = ".mp4";
			} else {
				type = "image/jpeg";
				fileExtension = ".jpg";
				if (imagePath != null && n3_2.s(imagePath)) {
					f = new File(imagePath);
				}
			}
			if (f != null) {
				Date eventDate = new Date(timestamp);
				// Locale.US keeps the digits ASCII in any user locale. The name is 15 characters
				// plus the extension, e.g. "yyyyMMdd_HHmmss.mp4".
				SimpleDateFormat sdfFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
				String fileName = sdfFileName.format(eventDate) + fileExtension;
				// displayName carries the human-readable file name alongside the content URI.
				Uri uri = FileProvider.b(this, f).buildUpon().appendQueryParameter("displayName", fileName).build();

				// build the share intent and show the chooser
				x8.q shareBuilder = new x8.q(this);
				((Intent) shareBuilder.b).setType(type);
				shareBuilder.g = null;
				if (uri != null) {
					ArrayList<Uri> streams = new ArrayList<>();
					shareBuilder.g = streams;
					streams.add(uri);
				}
				Context context = (Context) shareBuilder.a;
				ArrayList toList = (ArrayList) shareBuilder.d;
				if (toList != null) {
					shareBuilder.f("android.intent.extra.EMAIL", toList);
					shareBuilder.d = null;
				}
				ArrayList ccList = (ArrayList) shareBuilder.e;
				if (ccList != null) {
					shareBuilder.f("android.intent.extra.CC", ccList);
					shareBuilder.e = null;
				}
				ArrayList bccList = (ArrayList) shareBuilder.f;
				if (bccList != null) {
					shareBuilder.f("android.intent.extra.BCC", bccList);
					shareBuilder.f = null;
				}
				ArrayList streamList = (ArrayList) shareBuilder.g;
				// streams holds at most one URI here, so this always takes ACTION_SEND with a
				// single EXTRA_STREAM.
				if (!(streamList != null && streamList.size() > 1)) {
					((Intent) shareBuilder.b).setAction("android.intent.action.SEND");
					ArrayList singleStreamList = (ArrayList) shareBuilder.g;
					if (singleStreamList != null && !singleStreamList.isEmpty()) {
						((Intent) shareBuilder.b).putExtra("android.intent.extra.STREAM", (Parcelable) ((ArrayList) shareBuilder.g).get(0));
						y.a0_2.b((Intent) shareBuilder.b, (ArrayList) shareBuilder.g);
					} else {
						((Intent) shareBuilder.b).removeExtra("android.intent.extra.STREAM");
						y.a0_2.c((Intent) shareBuilder.b);
					}
				} else {
					((Intent) shareBuilder.b).setAction("android.intent.action.SEND_MULTIPLE");
					((Intent) shareBuilder.b).putParcelableArrayListExtra("android.intent.extra.STREAM", (ArrayList) shareBuilder.g);
					y.a0_2.b((Intent) shareBuilder.b, (ArrayList) shareBuilder.g);
				}
				context.startActivity(Intent.createChooser((Intent) shareBuilder.b, (CharSequence) shareBuilder.c));
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();

		BabyMonitorLib.log(3, "ImageActivity", "onPause");

		// Up to API 23 the player is released in onPause. Later versions keep it until onStop,
		// because a paused activity can still be visible in multi-window.
		if (Build.VERSION.SDK_INT <= 23) {
			if (playerView != null) {
				if (playerView.v instanceof GLSurfaceView) {
					((GLSurfaceView) playerView.v).onPause();
				}
			}
			releasePlayer();
		}
		// Cancels the pending request timeout posted on this handler.
		handler.removeCallbacksAndMessages(null);
		if (device != null && deviceFlagSet && device.audioOutput != null) {
			device.audioOutput.ready = false;
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Set visibility
		MenuItem shareItem = menu.findItem(R.id.action_share);
		shareItem.setVisible((imagePath != null && n3_2.s(imagePath)) || (recordingPath != null && n3_2.s(recordingPath)));

		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		BabyMonitorLib.log(3, "ImageActivity", "onResume");

		// Up to API 23 onPause released the player, so it is always rebuilt here. Later versions
		// rebuild only if onStart has not.
		if (recordingPath != null && n3_2.s(recordingPath) && (Build.VERSION.SDK_INT <= 23 || player == null)) {
			startPlayback();
			if (playerView != null) {
				if (playerView.v instanceof GLSurfaceView) {
					((GLSurfaceView) playerView.v).onResume();
				}
			}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Captures the live position before it is written to the bundle.
		updateStartPosition();

		outState.putBoolean("auto_play", autoPlay);
		outState.putLong("position", startPosition);
		outState.putBoolean("fullscreen", fullscreen);
	}

	@Override
	public final void onStart() {
		super.onStart();

		BabyMonitorLib.log(3, "ImageActivity", "onStart");

		if (recordingPath != null && n3_2.s(recordingPath) && Build.VERSION.SDK_INT > 23) {
			startPlayback();
			if (playerView != null) {
				if (playerView.v instanceof GLSurfaceView) {
					((GLSurfaceView)playerView.v).onResume();
				}
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();

		BabyMonitorLib.log(3, "ImageActivity", "onStop");

		if (Build.VERSION.SDK_INT > 23) {
			if (playerView != null) {
				if (playerView.v instanceof GLSurfaceView) {
					((GLSurfaceView)playerView.v).onPause();
				}
			}
			releasePlayer();
		}
	}

	// up navigation from the action bar
	@Override
	public final boolean s() {
		onBackPressed();
		return true;
	}

	public final void clearStartPosition() {
		autoPlay = true;
		// Long.MIN_VALUE + 1, ExoPlayer's unset-time marker. updateStartPosition never stores it
		// back, because it clamps to 0.
		startPosition = -9223372036854775807L;

		BabyMonitorLib.log(3, "ImageActivity", "clearStartPosition: Position: " + startPosition);
	}

	public final void startPlayback() {
		if (recordingPath != null && n3_2.s(recordingPath)) {
			playerView.setVisibility(View.VISIBLE);
		}

		// The player is built once and reused. Each call only replaces its media item.
		if (player == null) {
			e2.w_2 builder = new e2.w_2(this);
			// The builder is single-use: it asserts it has not built yet, then marks itself built.
			j2.d0_2.z(!builder.t);
			builder.t = true;
			player = new e2.j0_2(builder);
			player.P(autoPlay);
			playerView.setPlayer(player);

			player.l.a(new ImageActivityPlayerListener(this));
			playerView.setFullscreenButtonClickListener(new RecordingDownloadCallback(this));
			updateFullscreen();
		}

		Uri uri = Uri.fromFile(new File(recordingPath));
		e2.x0_2 mediaItemBuilder = new e2.x0_2();
		mediaItemBuilder.b = uri;
		e2.k1_2 mediaItem = mediaItemBuilder.a();

		// replace the player's playlist with the recording
		e2.j0_2 exoPlayer = player;
		d6.e1_2 mediaItems = d6.m0_2.v(mediaItem);
		exoPlayer.X();
		ArrayList<Object> mediaSources = new ArrayList<>();
		for (int i = 0; i < mediaItems.v; i++) {
			e2.k1_2 item = (e2.k1_2) mediaItems.get(i);
			mediaSources.add(exoPlayer.q.c(item));
		}
		exoPlayer.X();
		exoPlayer.A();
		exoPlayer.w();
		exoPlayer.H++;
		ArrayList holders = exoPlayer.o;
		// Drops every existing holder and removes their indices from the shuffle order, shifting
		// the rest down by size. Example: order {1,0} with 2 holders becomes an empty array.
		if (!holders.isEmpty()) {
			int size = holders.size();
			for (int i = size - 1; i >= 0; i--) {
				holders.remove(i);
			}
			f3.a1_2 oldShuffleOrder = exoPlayer.M;
			int[] shuffled = oldShuffleOrder.b;
			int[] newShuffled = new int[shuffled.length - size];
			int skipped = 0;
			for (int i = 0; i < shuffled.length; i++) {
				int index = shuffled[i];
				if (index >= 0 && index < size) {
					skipped++;
				} else {
					int target = i - skipped;
					if (index >= 0) {
						index -= size;
					}
					newShuffled[target] = index;
				}
			}
			// The new Random is seeded from the old one, so the shuffle sequence stays
			// reproducible.
			long seed = oldShuffleOrder.a.nextLong();
			Random random = new Random(seed);
			exoPlayer.M = new f3.a1_2(newShuffled, random);
		}
		ArrayList<e2.x1_2> holderList = new ArrayList<>();
		for (int i = 0; i < mediaSources.size(); i++) {
			f3.a_2 mediaSource = (f3.a_2) mediaSources.get(i);
			boolean useLazyPreparation = exoPlayer.p;
			e2.x1_2 holder = new e2.x1_2(mediaSource, useLazyPreparation);
			holderList.add(holder);
			Object uid = holder.b;
			f3.q timelineSource = holder.a.o;
			// Inserted at i so the holder list keeps playlist order.
			holders.add(i, new e2.i0_2(timelineSource, uid));
		}
		exoPlayer.M = exoPlayer.M.a(holderList.size());
		e2.m2_2 timeline = new e2.m2_2(holders, exoPlayer.M);
		boolean timelineEmpty = timeline.r();
		int windowCount = timeline.y;
		if (!timelineEmpty && -1 >= windowCount) {
			throw new e2.w0_2();
		}
		int startWindowIndex = timeline.b(exoPlayer.G);
		e2.c2_2 playbackInfo = exoPlayer.H(exoPlayer.i0, timeline, exoPlayer.I(timeline, startWindowIndex, -9223372036854775807L));
		int playbackState = playbackInfo.e;
		// Idle (1) is kept. Otherwise the state is buffering (2) if the start window exists, and
		// ended (4) if not.
		if (startWindowIndex != -1 && playbackState != 1) {
			if (!timeline.r() && startWindowIndex < windowCount) {
				playbackState = 2;
			} else {
				playbackState = 4;
			}
		}
		e2.c2_2 newPlaybackInfo = playbackInfo.f(playbackState);
		long startPositionUs = u3.f0_2.D(-9223372036854775807L);
		f3.a1_2 shuffleOrder = exoPlayer.M;
		exoPlayer.k.z.a(17, new e2.m0_2(holderList, shuffleOrder, startWindowIndex, startPositionUs)).a();
		exoPlayer.V(newPlaybackInfo, 0, 1, false, !exoPlayer.i0.b.a.equals(newPlaybackInfo.b.a) && !exoPlayer.i0.a.r(), 4, exoPlayer.x(newPlaybackInfo), -1, false);

		player.K();
		player.i(5, startPosition);

		// Once playback is set up, the video replaces the still image.
		imageView.setVisibility(View.GONE);
	}

	public final void releasePlayer() {
		if (player != null) {
			// Saves position and play state first, so the next startPlayback resumes there.
			updateStartPosition();

			e2.j0_2 exoPlayer = player;
			StringBuilder builder = new StringBuilder("Release ")
					.append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [ExoPlayerLib/2.18.3] [")
					.append(u3.f0_2.e).append("] [");
			String registeredModules;
			synchronized (e2.r0_2.class) {
				registeredModules = e2.r0_2.b;
			}
			u3.o_2.e("ExoPlayerImpl", builder.append(registeredModules).append("]").toString());
			exoPlayer.X();
			// A separately held AudioTrack exists only below API 21.
			if (u3.f0_2.a < 21) {
				AudioTrack track = exoPlayer.P;
				if (track != null) {
					track.release();
					exoPlayer.P = null;
				}
			}
			exoPlayer.z.c(false);
			e2.s2_2 volumeManager = exoPlayer.B;
			e.j0_2 volumeReceiver = volumeManager.e;
			if (volumeReceiver != null) {
				// unregisterReceiver throws if the receiver is not registered. The error is logged
				// so the rest of the release still runs.
				try {
					volumeManager.a.unregisterReceiver(volumeReceiver);
				} catch (RuntimeException e) {
					u3.o_2.g("StreamVolumeManager", "Error unregistering stream volume receiver", e);
				}
				volumeManager.e = null;
			}
			exoPlayer.C.f(false);
			exoPlayer.D.f(false);
			e2.e_2 audioFocusManager = exoPlayer.A;
			audioFocusManager.c = null;
			audioFocusManager.a();
			if (!exoPlayer.k.y()) {
				exoPlayer.l.l(10, new z0.a_2(21));
			}
			exoPlayer.l.k();
			exoPlayer.i.a.removeCallbacksAndMessages(null);
			t3.e_2 bandwidthMeter = exoPlayer.t;
			f2.a_2 analyticsListener = exoPlayer.r;
			((t3.s_2) bandwidthMeter).b.s(analyticsListener);
			e2.c2_2 playbackInfo = exoPlayer.i0.f(1);
			exoPlayer.i0 = playbackInfo;
			e2.c2_2 resetPlaybackInfo = playbackInfo.a(playbackInfo.b);
			exoPlayer.i0 = resetPlaybackInfo;
			resetPlaybackInfo.p = resetPlaybackInfo.r;
			exoPlayer.i0.q = 0L;
			f2.s_2 analyticsCollector = (f2.s_2) exoPlayer.r;
			u3.c0_2 analyticsHandler = analyticsCollector.z;
			j2.d0_2.A(analyticsHandler);
			analyticsHandler.c(new androidx.activity.b_2(7, analyticsCollector));
			exoPlayer.h.a();
			exoPlayer.M();
			Surface surface = exoPlayer.R;
			if (surface != null) {
				surface.release();
				exoPlayer.R = null;
			}
			exoPlayer.c0 = h3.c_2.u;

			// Nulled so the next onStart or onResume builds a new player.
			player = null;
			playerView.setPlayer(null);
		}

		// remove ads
		playerView.getAdViewGroup().removeAllViews();
	}

	public final void requestRecording() {
		waitingProgressBar.setVisibility(View.VISIBLE);

		// change mode if needed
		if (BabyMonitorApp.instance.mode == 0) {
			BabyMonitorLib.setAppMode(6);
		}

		// timeout if device does not answer
		BackgroundTask backgroundTask = new BackgroundTask(3, this);
		// Gives up after 10 seconds without an answer. onPause cancels it.
		handler.postDelayed(backgroundTask, 10000);

		EventArchive eventArchive = EventArchive.getInstance();
		long eventTimestamp = timestamp;
		int eventDeviceId = deviceId;
		RecordingDownloadCallback listener = new RecordingDownloadCallback(this);
		// The archive stores a single listener and timestamp, so a newer request replaces an older
		// one.
		eventArchive.listener = listener;
		eventArchive.listenerTimestamp = eventTimestamp;
		try {
			JSONObject json = new JSONObject();
			// The numeric type and type_name must stay paired.
			json.put("type", 22);
			json.put("type_name", "EVENT_GET_RECORDING");

			json.put("timestamp", io.sentry.instrumentation.file.d_2.U());
			json.put("event_timestamp", eventTimestamp);
			json.put("device_id", eventDeviceId);
			json.put("request_device_id", BabyMonitorApp.getLocalConfig().deviceId);

			String data = json.toString();

			BabyMonitorLib.sendRemoteMessage(data, "EVENT_GET_RECORDING", -1);
		} catch (JSONException e) {
			BabyMonitorLib.log(6, "Archive", "Prepare EVENT_GET_RECORDING failed: " + e);
		}
	}

	public final void updateFullscreen() {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Fullscreen also hides the action bar. Leaving it shows the bar again only if it was
		// hidden.
		if (fullscreen) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			q().q();
		} else {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			e.b1_2 actionBar = q();
			if (actionBar.p) {
				actionBar.p = false;
				actionBar.w(false);
			}
		}
		getWindow().setAttributes(layoutParams);
	}

	public final void updateStartPosition() {
		if (player != null) {
			autoPlay = player.B();
			// Clamped so a negative or unknown position restarts from 0.
			startPosition = Math.max(0L, player.r());

			BabyMonitorLib.log(3, "ImageActivity", "updateStartPosition: Position: " + startPosition);
		}
	}
}
