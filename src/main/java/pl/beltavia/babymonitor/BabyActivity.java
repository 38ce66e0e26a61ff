/*
 * Baby-side screen that shows the camera preview and a sound meter, reacts to messages from the
 * shared baby-mode session, and controls window brightness plus two fading overlays. onCreate
 * takes the session and camera from the application object and asks for camera and microphone
 * permission if missing. It also registers a receiver for camera ready and error broadcasts and
 * wires each button to a BabyClickListener by integer code. onResume attaches the activity as the
 * session's message listener and starts the hide timer; onPause detaches it and empties both
 * handlers. Brightness changes go through setScreenMode, which fades screenLightView when entering
 * or leaving the dimmed mode.
 */
package pl.beltavia.babymonitor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Map;

import pl.beltavia.petmonitor.R;

public class BabyActivity extends androidx.appcompat.app.AppCompatActivity implements JsonMessageListener {
    /**
     * Modes for setScreenMode. ACTIVE sets BRIGHTNESS_OVERRIDE_OFF, DIMMED sets
     * BRIGHTNESS_OVERRIDE_FULL and stops the hide timer, and SYSTEM copies the system brightness
     * setting.
     */
    private static final int SCREEN_ACTIVE = 1;
    private static final int SCREEN_DIMMED = 2;
    private static final int SCREEN_SYSTEM = 3;

    private static final int DEFAULT_SCREEN_MODE = SCREEN_SYSTEM;

    /**
     * Delay, 10 seconds, before BabyActivityTask code 0 runs once resetHideTimer has been called.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * timeoutHandler holds only the hide timer, and mainHandler holds the other delayed tasks.
     * Both are emptied in onPause and stopBabyMode.
     */
    public final Handler timeoutHandler = new Handler();
    public final Handler mainHandler = new Handler();

    public SoundLevelView soundLevelView;
    public FrameLayout previewContainer;
    public ImageView dimmedImageView;
    public View screenLightView;
    public TextView waitingForParentsText;
    public ImageButton warningButton;
    public InternalCamera2 internalCamera;
    public PurchaseCallbackHandler cameraReceiver;
    public AutoFitTextureView previewTexture;
    public BabyModeManager babyMode;

    public int previewWidth;
    public int previewHeight;

    public boolean screenDimmed = false;

    /**
     * Last SharedConfig.lightMode seen. onMessage compares against it to detect changes, and the
     * value 2 selects SCREEN_DIMMED.
     */
    public int lightMode = 1;
    public int currentScreenMode = DEFAULT_SCREEN_MODE;

    public final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
        new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
        (Map<String, Boolean> result) -> {
            // Any entry mapped to false counts as a denial and closes the activity. An empty
            // result counts as granted.
            boolean allGranted = true;
            for (String permission : result.keySet()) {
                if (Boolean.FALSE.equals(result.get(permission))) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted) {
                BabyMonitorLib.log(android.util.Log.DEBUG, "BabyActivity", "Permissions denied, exit");
                finish();
            } else {
                // Granted now: the session's camera and microphone start as the constructor would.
                babyMode.setupCamera();
                babyMode.audioInput.start();
            }
        }
    );

    // Bypasses the confirmation shown by onBackPressed()
    public static void callBackPressed(BabyActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * Detaches the listener and clears both timers before setting app mode 0. This keeps pending
     * tasks and session messages from reaching the finishing activity.
     */
    public static void stopBabyMode(BabyActivity activity) {
        activity.babyMode.messageListener = null;
        activity.cancelHideTimer();
        activity.mainHandler.removeCallbacksAndMessages(null);
        BabyMonitorApp.instance.setAppMode(0);
        activity.finish();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaves any custom brightness before asking for confirmation. DialogResultHandler code 3
        // handles the answer.
        if (currentScreenMode != SCREEN_SYSTEM) {
            setScreenMode(SCREEN_SYSTEM);
        }

        ConfirmDialogHelper.showConfirmDialog(this, getString(R.string.stop_baby_mode_question), new DialogResultHandler(this, 3),
                R.string.ok, R.string.cancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BabyMonitorApp.applyLanguage(this);

        BabyMonitorLib.log(android.util.Log.DEBUG, "BabyActivity", "onCreate");
        setContentView(R.layout.activity_baby);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();

        previewContainer = findViewById(R.id.frameLayout);
        soundLevelView = findViewById(R.id.soundLevelMeter);

        // The session must already exist. Without it or its camera controller, the activity
        // finishes at once and registers nothing.
        babyMode = BabyMonitorApp.instance.babyModeController;
        if (babyMode == null) {
            BabyMonitorLib.log(android.util.Log.ERROR, "BabyActivity", "onCreate: babyMode is null!");
            finish();
            return;
        }

        internalCamera = babyMode.cameraController;
        if (internalCamera == null) {
            BabyMonitorLib.log(android.util.Log.ERROR, "BabyActivity", "onCreate: internalCamera2 is null!");
            finish();
            return;
        }

        // These config values are only a start; createPreview replaces them with the camera's
        // actual preview size.
        SharedConfig config = (SharedConfig) BabyMonitorApp.instance.configHolder.owner;
        previewWidth = config.cameraWidth;
        previewHeight = config.cameraHeight;

        boolean permissionsGranted = androidx.core.content.ContextCompat.checkSelfPermission(BabyMonitorApp.getAppContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(BabyMonitorApp.getAppContext(),
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // The request is asynchronous, so onCreate carries on. The launcher callback later starts
        // camera and audio, or finishes the activity.
        if (!permissionsGranted) {
            permissionLauncher.launch(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO });
        }

        DialogResultHandler cameraErrorHandler = new DialogResultHandler(this, 2);
        BabyMonitorLib.log(android.util.Log.DEBUG, "InternalCamera2", "createCameraBroadcastReceiver");
        // The receiver is kept in the holder's owner field so that onDestroy can unregister it.
        PurchaseCallbackHandler receiverHolder = new PurchaseCallbackHandler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CAMERA_ERROR");
        filter.addAction("ACTION_CAMERA_READY");
        CameraReadyReceiver receiver = new CameraReadyReceiver(cameraErrorHandler);
        receiverHolder.owner = receiver;
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED); else registerReceiver(receiver, filter);
        cameraReceiver = receiverHolder;
        // A preview is built here only when the camera is already running.
        if (internalCamera.running) {
            createPreview();
        }

        ImageButton closeButton = findViewById(R.id.closeButton);
        // Each view gets its own BabyClickListener code, and the listener dispatches on that code.
        closeButton.setOnClickListener(new BabyClickListener(this, 2));

        ImageButton switchCameraButton = findViewById(R.id.switchCameraButton);
        switchCameraButton.setOnClickListener(new BabyClickListener(this, 3));

        screenLightView = findViewById(R.id.screenLightView);
        screenLightView.setOnClickListener(new BabyClickListener(this, 4));

        dimmedImageView = findViewById(R.id.dimmedImageView);
        dimmedImageView.setOnClickListener(new BabyClickListener(this, 5));

        ImageButton dimButton = findViewById(R.id.dimButton);
        dimButton.setOnClickListener(new BabyClickListener(this, 6));

        ImageButton settingsButton = findViewById(R.id.settingsImageButton);
        settingsButton.setOnClickListener(new BabyClickListener(this, 0));

        warningButton = findViewById(R.id.warningButton);
        warningButton.setOnClickListener(new BabyClickListener(this, 7));
        // The warning button shows only while notification policy access is missing and the local
        // config has not opted out of asking.
        warningButton.setVisibility(BabyModeManager.hasNotificationPolicyAccess() || BabyMonitorApp.getLocalConfig().doNotDisturbDontAsk ? View.GONE : View.VISIBLE);

        waitingForParentsText = findViewById(R.id.waitingForParentsTextView);

        LocalConfig localConfig = BabyMonitorApp.getLocalConfig();
        if (localConfig.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        SharedConfig sharedConfig = BabyMonitorApp.getSharedConfig();
        lightMode = sharedConfig.lightMode;
        // Light mode 2 starts the screen in the dimmed mode.
        if (lightMode == 2) {
            setScreenMode(SCREEN_DIMMED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraReceiver != null) {
            // cameraReceiver stays null only when onCreate returned early, before registering.
            unregisterReceiver((BroadcastReceiver) cameraReceiver.owner);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        BabyMonitorLib.log(android.util.Log.DEBUG, "BabyActivity", "onPause");

        // Once detached, session messages stop reaching this paused activity until onResume
        // attaches it again.
        babyMode.messageListener = null;

        cancelHideTimer();

        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override 
    public void onResume() { 
        super.onResume();

        BabyMonitorLib.log(android.util.Log.DEBUG, "BabyActivity", "onResume");

        // Any app mode other than 1 closes the screen. For example, stopBabyMode sets mode 0
        // before finishing.
        if (BabyMonitorApp.instance.appMode != 1) {
            finish();
            return;
        }

        babyMode.messageListener = this;

        babyMode.audioInput.getClass();
        BabyMonitorLib.getSoundLevel();

        // BabyActivityTask code 1 runs on mainHandler 100 ms after each resume.
        mainHandler.postDelayed(new BabyActivityTask(this, 1), 100);

        resetHideTimer();

        // A non-zero session errorCode is shown again on every resume.
        if (babyMode.errorCode != 0) {
            ConfirmDialogHelper.showErrorDialog(this, babyMode.errorCode, new DialogResultHandler(this, 0));
        }

        // The hint starts hidden while parents are present. Events 3 and 4 toggle it
        // afterwards.
        waitingForParentsText.setVisibility(babyMode.parentsPresent ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMessage(int type, JSONObject message) {
        // Types 3 and 4 toggle the waiting hint. Types 11 and 12 show the session's current
        // errorCode, and type 2 rechecks the light mode. Other types are ignored.
        switch (type) {
            case 3:
                waitingForParentsText.setVisibility(View.GONE);
                break;

            case 4:
                waitingForParentsText.setVisibility(View.VISIBLE);
                break;

            case 11:
            case 12:
                ConfirmDialogHelper.showErrorDialog(BabyActivity.this, babyMode.errorCode, new DialogResultHandler(BabyActivity.this, 0));
                break;

            case 2:
                // The light mode setting may have changed
                SharedConfig sharedConfig = BabyMonitorApp.getSharedConfig();
                // Only a change of lightMode acts, so repeated config messages with the same value
                // do nothing.
                if (lightMode != sharedConfig.lightMode) {
                    lightMode = sharedConfig.lightMode;
                    if (lightMode == 2) {
                        setScreenMode(SCREEN_DIMMED);
                    } else {
                        screenDimmed = false;
                        animateDimming();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void createPreview() {
        // An existing, available texture is reused, so repeated calls do not stack extra views in
        // the container.
        if (previewTexture != null && previewTexture.isAvailable()) {
            return;
        }

        previewTexture = new AutoFitTextureView(this, null);
        previewTexture.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        previewContainer.addView(previewTexture);

        int orientation = getResources().getConfiguration().orientation;

        // The camera's chosen preview size replaces the config values read in onCreate.
        previewWidth = internalCamera.previewSize.getWidth();
        previewHeight = internalCamera.previewSize.getHeight();

        // An unknown preview size resets the aspect ratio
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape 1920x1080 gives 1.778, and portrait uses the inverse, 0.5625. A zero side
            // gives 0, so onMeasure takes the offered size.
            if (previewWidth > 0 && previewHeight > 0) {
                previewTexture.setAspectRatio((double) previewWidth / previewHeight);
            } else {
                previewTexture.setAspectRatio(0.0);
            }
        } else {
            if (previewHeight > 0 && previewWidth > 0) {
                previewTexture.setAspectRatio((double) previewHeight / previewWidth);
            } else {
                previewTexture.setAspectRatio(0.0);
            }
        }

        previewTexture.setOnClickListener(new BabyClickListener(this, 1));
        previewTexture.setSurfaceTextureListener(new PreviewSurfaceListener(this));
    }

    public void animateDimming() {
        // screenDimmed is flipped first, and the new value picks the fade. Becoming dimmed fades
        // dimmedImageView in over 1000 ms; otherwise it fades out over 500 ms.
        // VisibilityAnimationListener code 2 receives the animation events.
        screenDimmed = !screenDimmed;

        Animation anim;
        if (screenDimmed) {
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setStartOffset(0);
        } else {
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new AccelerateInterpolator());
        }
        anim.setDuration(screenDimmed ? 1000 : 500);
        anim.setAnimationListener(new VisibilityAnimationListener(this, 2));
        dimmedImageView.startAnimation(anim);
    }

    public void resetHideTimer() {
        // Clearing first leaves a single pending hide task, so each call restarts the full
        // 10-second countdown.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new BabyActivityTask(this, 0), TIMEOUT_MS);
    }

    public void cancelHideTimer() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public void setScreenMode(int mode) {
        ContentResolver resolver = getContentResolver();
        Window window = getWindow();

        // The overlay animates only when entering or leaving DIMMED. A switch between ACTIVE and
        // SYSTEM changes brightness alone.
        if (mode == SCREEN_DIMMED || currentScreenMode == SCREEN_DIMMED) {
            boolean show = mode == SCREEN_DIMMED;

            Animation anim;
            if (show) {
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setStartOffset(0);
            } else {
                anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setInterpolator(new AccelerateInterpolator());
            }
            anim.setDuration(show ? 1000 : 500);
            anim.setAnimationListener(new ScreenLightAnimationListener(this, show));
            screenLightView.startAnimation(anim);
        }

        try {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            switch (mode) {
                case SCREEN_ACTIVE: {
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                    break;
                }

                case SCREEN_DIMMED: {
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                    cancelHideTimer();
                    break;
                }

                case SCREEN_SYSTEM: {
                    // The 0..255 system value maps to 0..1; for example, 128 gives about 0.502. If
                    // the setting is missing, setAttributes is skipped and the old brightness
                    // stays, but currentScreenMode is still updated.
                    layoutParams.screenBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                    break;
                }
            }

            window.setAttributes(layoutParams);
        } catch (Settings.SettingNotFoundException e) {
            BabyMonitorLib.log(android.util.Log.ERROR, "BabyActivity", "Cannot access system brightness");
            e.printStackTrace();
        }

        currentScreenMode = mode;
    }

    /**
     * Builds the matrix mapping the camera buffer, whose rect has height and width swapped, onto a
     * view of the given size. At 90 or 270 degrees it centres the buffer, fits, scales by the
     * larger view-to-preview ratio to fill the view, and rotates by 90*(rotation-2): -90 for
     * ROTATION_90 and 90 for ROTATION_270. At 180 it only rotates, and at 0 the matrix stays
     * identity.
     */
    public static void configureTransform(final BabyActivity activity, final int width, final int height) {
        // Without a preview there is nothing to transform.
        if (null == activity.previewTexture) {
            return;
        }

        @SuppressWarnings("deprecation")
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        RectF bufferRect = new RectF(0, 0, activity.previewHeight, activity.previewWidth);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) height / activity.previewHeight,
                    (float) width / activity.previewWidth);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        activity.previewTexture.setTransform(matrix);
    }
}
