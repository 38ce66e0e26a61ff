/*
 * Static helpers for the app's dialogs and notifications. They build confirm, message, error and
 * waiting dialogs, and a settings dialog whose controls are wired to listener classes that edit
 * SharedConfig and LocalConfig. Notification channels and notifications share one level scale, 1
 * to 4, that picks priority, sound and auto-cancel. A throttled Play in-app review request is also
 * here. State shared across calls lives in static fields: the notification request-code counter,
 * the single waiting dialog, the settings dialog's name field and the review counter.
 */
package pl.beltavia.babymonitor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import pl.beltavia.petmonitor.R;

public abstract class ConfirmDialogHelper {
    /**
     * Used as the PendingIntent request code and incremented on each build, so each notification
     * gets its own code (1, 2, 3, …).
     */
    public static int notificationId = 1;
    /**
     * Holds at most one waiting dialog: showWaitingDialog dismisses the previous one before
     * creating the next.
     */
    public static AlertDialog waitingDialog;

    /**
     * Does nothing for a finishing activity. The dialog can't be cancelled, so only a button
     * closes it; each button's listener gets the button's string id plus 0 for yes or 1 for no.
     */
    public static void showConfirmDialog(final Activity activity, final String message, final ValueListener listener, final int yesButton, final int noButton) {
        if (activity.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(yesButton, new DialogCallbackListener(listener, yesButton, 0))
                .setNegativeButton(noButton, new DialogCallbackListener(listener, noButton, 1))
                .create()
                .show();
    }

    /**
     * Set by showBabySettings to the name field of the most recently shown settings dialog;
     * commandNameEditText is not assigned in this class.
     */
    public static EditText babyNameEditText, commandNameEditText;

    /**
     * Starts at 0. The first pre-increment makes it 1, which passes the "< 1" test in
     * requestInAppReview.
     */
    public static int reviewRequestCount;

    /**
     * Returns true only when a review flow was requested, and false when unpaired or throttled.
     * With force set, the premium, time and counter checks are skipped.
     */
    public static boolean requestInAppReview(final Activity activity, final boolean force, final PurchaseCallbackHandler callback) {
        if (!BabyMonitorApp.getLocalConfig().paired)
            return false;

        if (!force) {
            if (!BabyMonitorApp.getLocalConfig().isPremium())
                return false;

            // A stored 0 means no mark has been written yet.
            long lastReviewRequested = Utils.getPreferences().getLong("last_review_request", 0);
            // The first call only seeds the mark, 5 days (432,000,000 ms) behind Utils.now(). The
            // 7-day gap (604,800,000 ms) is then reached once the clock advances 2 more days.
            if (lastReviewRequested == 0) {
                lastReviewRequested = Utils.now() - (432000000L); // 5 days
                SharedPreferences.Editor editor = Utils.getPreferences().edit();
                editor.putLong("last_review_request", lastReviewRequested);
                editor.apply();
                return false;
            }

            // Returns false when fewer than 604,800,000 ms have passed since the stored mark; the
            // counter is not touched in that case.
            if (Utils.now() - lastReviewRequested < 604800000L) // 7 days
                return false;

            if (++reviewRequestCount < 1)
                return false;
        }

        // Prefers the application context and falls back to the activity itself if it is null.
        Context context = activity.getApplicationContext();
        if (context == null)
            context = activity;
        ReviewManager reviewManager = ReviewManagerFactory.create(context);

        // request the review flow from the Play Store service
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();

        // Returns before the request finishes; AudioPipe gets the manager, activity, force flag
        // and callback to handle the outcome asynchronously.
        task.addOnCompleteListener(new AudioPipe(reviewManager, activity, force, callback));
        return true;
    }

    /**
     * The settings dialog edits config in place. ownConfig (the baby phone's own config) shows
     * keep-screen-on; else the parents' notification switches show.
     */
    public static void showBabySettings(final AppCompatActivity activity, final SharedConfig config, final boolean ownConfig, final boolean videoRecordingSupported, final PlainAction onDismiss) {
        // Uses the transparent custom alert style, so the inflated layout supplies the visible
        // background.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustomTransparent);
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_baby_settings, null);

        builder.setView(view)
                .setPositiveButton(R.string.close, new DoNotDisturbListener(1));
        // The dismiss listener runs on any dismissal, including the close button and an outside
        // touch (enabled below). It receives the edited config, ownConfig and onDismiss.
        builder.setOnDismissListener(new BabyNameDialogListener(config, ownConfig, onDismiss));

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        // Views are looked up only after show(), once the dialog has installed its content view.
        dialog.show();

        SwitchCompat noiseDetectionSwitch = dialog.findViewById(R.id.noiseDetectionSwitch);
        final TextView labelAudioSensitivityTextView = dialog.findViewById(R.id.labelAudioSensitivityTextView);
        final SeekBar audioSensitivitySeekBar = dialog.findViewById(R.id.audioSensitivitySeekBar);
        final TextView labelBabyCryOnlyTextView = dialog.findViewById(R.id.labelBabyCryOnlyTextView);
        final SwitchCompat babyCryOnlySwitch = dialog.findViewById(R.id.babyCryOnlySwitch);

        noiseDetectionSwitch.setChecked(config.noiseDetection);
        noiseDetectionSwitch.setOnCheckedChangeListener(new NoiseDetectionListener(config, audioSensitivitySeekBar, labelAudioSensitivityTextView, labelBabyCryOnlyTextView, babyCryOnlySwitch, ownConfig));
        labelAudioSensitivityTextView.setEnabled(config.noiseDetection);
        audioSensitivitySeekBar.setEnabled(config.noiseDetection);
        // The seek bar is 0-based while audioSensitivity starts at 1. Sensitivity 1 maps to
        // progress 0, and sensitivity 4 to progress 3.
        audioSensitivitySeekBar.setProgress(config.audioSensitivity - 1);
        audioSensitivitySeekBar.setOnSeekBarChangeListener(new SensitivityChangeListener(config, ownConfig));

        labelBabyCryOnlyTextView.setEnabled(config.noiseDetection);
        // The baby-cry-only label and switch are always hidden, but they are still initialised and
        // wired so the config value is kept.
        labelBabyCryOnlyTextView.setVisibility(View.GONE);
        babyCryOnlySwitch.setEnabled(config.noiseDetection);
        babyCryOnlySwitch.setVisibility(View.GONE);
        babyCryOnlySwitch.setChecked(config.babyCryOnly);
        // Mode 1 makes RecordingToggleListener act on babyCryOnly; the video switch below uses
        // mode 0.
        babyCryOnlySwitch.setOnCheckedChangeListener(new RecordingToggleListener(config, ownConfig, 1));

        SwitchCompat motionDetectionSwitch = dialog.findViewById(R.id.motionDetectionSwitch);
        TextView labelMotionSensitivityTextView = dialog.findViewById(R.id.labelMotionSensitivityTextView);
        Spinner motionSensitivitySpinner = dialog.findViewById(R.id.motionSensitivitySpinner);

        motionDetectionSwitch.setChecked(config.motionDetection);
        motionDetectionSwitch.setOnCheckedChangeListener(new MotionDetectionListener(config, motionSensitivitySpinner, labelMotionSensitivityTextView, ownConfig));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(dialog.getContext(), R.array.motion_sensitivity_values, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motionSensitivitySpinner.setAdapter(adapter);
        int motionSensitivity = config.motionSensitivity;
        // Maps by sign only: 0 gives index 1, any negative value (e.g. -2) gives 0, and any
        // positive value (e.g. 5) gives 2.
        int motionSensitivityIndex = motionSensitivity == 0 ? 1 : motionSensitivity < 0 ? 0 : 2;
        motionSensitivitySpinner.setSelection(motionSensitivityIndex);
        motionSensitivitySpinner.setEnabled(config.motionDetection);
        labelMotionSensitivityTextView.setEnabled(config.motionDetection);
        motionSensitivitySpinner.setOnItemSelectedListener(new MotionSensitivityListener(config, ownConfig));

        // Stored statically so code outside this method can read the name typed into the latest
        // dialog.
        babyNameEditText = dialog.findViewById(R.id.babyNameEditText);
        babyNameEditText.setText(config.babyName);

        TextView notificationTitleTextView = dialog.findViewById(R.id.notificationTitleTextView);
        notificationTitleTextView.setVisibility(ownConfig ? View.GONE : View.VISIBLE);
        // These switches read and write this phone's LocalConfig, not the config argument, so they
        // change local settings even when config belongs to the remote device.
        LocalConfig localConfig = BabyMonitorApp.getLocalConfig();

        SwitchCompat flashOnNoiseSwitch = dialog.findViewById(R.id.flashOnNoiseSwitch);
        flashOnNoiseSwitch.setVisibility(ownConfig ? View.GONE : View.VISIBLE);
        flashOnNoiseSwitch.setChecked(localConfig.flashOnNoise);
        // LocalConfigSwitchListener codes: 1 is flash on noise, 2 is audio on noise and 0 is alarm
        // on noise.
        flashOnNoiseSwitch.setOnCheckedChangeListener(new LocalConfigSwitchListener(1, localConfig));
        TextView labelFlashOnNoiseTextView = dialog.findViewById(R.id.labelFlashOnNoiseTextView);
        labelFlashOnNoiseTextView.setVisibility(ownConfig ? View.GONE : View.VISIBLE);

        SwitchCompat audioOnNoiseSwitch = dialog.findViewById(R.id.audioOnNoiseSwitch);
        audioOnNoiseSwitch.setVisibility(ownConfig ? View.GONE : View.VISIBLE);
        audioOnNoiseSwitch.setChecked(localConfig.audioOnNoise);
        audioOnNoiseSwitch.setOnCheckedChangeListener(new LocalConfigSwitchListener(2, localConfig));
        TextView labelAudioOnNoiseTextView = dialog.findViewById(R.id.labelAudioOnNoiseTextView);
        labelAudioOnNoiseTextView.setVisibility(ownConfig ? View.GONE : View.VISIBLE);

        SwitchCompat alarmOnNoiseSwitch = dialog.findViewById(R.id.alarmOnNoiseSwitch);
        alarmOnNoiseSwitch.setVisibility(ownConfig ? View.GONE : View.VISIBLE);
        alarmOnNoiseSwitch.setChecked(localConfig.alarmOnNoise);
        alarmOnNoiseSwitch.setOnCheckedChangeListener(new LocalConfigSwitchListener(0, localConfig));
        TextView labelAlarmOnNoiseTextView = dialog.findViewById(R.id.labelAlarmOnNoiseTextView);
        labelAlarmOnNoiseTextView.setVisibility(ownConfig ? View.GONE : View.VISIBLE);

        SwitchCompat keepScreenOnSwitch = dialog.findViewById(R.id.keepScreenOnSwitch);
        keepScreenOnSwitch.setVisibility(ownConfig ? View.VISIBLE : View.GONE);
        keepScreenOnSwitch.setChecked(localConfig.keepScreenOn);
        keepScreenOnSwitch.setOnCheckedChangeListener(new KeepScreenOnListener(activity, localConfig));
        TextView labelKeepScreenOnTextView = dialog.findViewById(R.id.labelKeepScreenOnTextView);
        labelKeepScreenOnTextView.setVisibility(ownConfig ? View.VISIBLE : View.GONE);

        SwitchCompat videoRecordingSwitch = dialog.findViewById(R.id.videoRecordingSwitch);
        // When recording is unsupported the switch is disabled but still shows the current config
        // value.
        videoRecordingSwitch.setEnabled(videoRecordingSupported);
        videoRecordingSwitch.setChecked(config.videoRecording);
        videoRecordingSwitch.setOnCheckedChangeListener(new RecordingToggleListener(config, ownConfig, 0));
    }

    /**
     * Tapping the notification opens MainActivity as a new, cleared task. Levels 1 to 4 pick
     * priority, visibility, sound and auto-cancel; any other level keeps the builder defaults.
     */
    public static Notification buildNotification(Context context, String channelId, String title, String text, int level, byte[] bigIcon) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent
                = PendingIntent.getActivity(context, notificationId++, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setContentTitle(title);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setContentText(text);
        switch (level) {
            case 1:
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
                builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
                break;

            case 2:
                builder.setNotificationSilent();
                builder.setAutoCancel(true);
                break;

            case 3:
                builder.setAutoCancel(true);
                break;

            case 4:
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                // Android vibration patterns alternate wait and on times in ms, so this waits 0 ms
                // and then gives pulses of 100, 100 and 500 ms with 100 ms gaps.
                builder.setVibrate(new long[]{0, 100, 100, 100, 100, 500});
                builder.setAutoCancel(true);
                break;
        }

        // Bytes that can't be decoded yield a null bitmap, which is then passed as both the big
        // picture and the large icon.
        if (bigIcon != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bigIcon, 0, bigIcon.length);
            // big picture style showing the decoded image
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            IconCompat icon;
            if (bitmap == null) {
                icon = null;
            } else {
                icon = IconCompat.createWithBitmap(bitmap);
            }
            style.bigPicture(bitmap);
            // Clearing the large icon in the expanded style keeps the thumbnail from showing next
            // to the big picture once expanded, while setLargeIcon still shows it when collapsed.
            style.bigLargeIcon(null);
            builder.setStyle(style);
            builder.setLargeIcon(bitmap);
        }

        return builder.build();
    }

    /**
     * Does nothing below API 26, where channels don't exist. Levels map onto importance the same
     * way they map onto priority in buildNotification: 1 is none, 4 is high and any other level is
     * default.
     */
    public static void createNotificationChannel(String channelId, String channelName, String description, int level, boolean playSound, boolean vibrate, boolean showBadge) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            switch (level) {
                case 1:
                    importance = NotificationManager.IMPORTANCE_NONE;
                    break;

                case 2:
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;

                case 3:
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;

                case 4:
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    break;
            }
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if (level == 1)
                notificationChannel.enableVibration(false);

            if (description != null)
                notificationChannel.setDescription(description);

            // Level 2 is always silent, matching the silent notifications that buildNotification
            // makes for level 2.
            if (!playSound || level == 2)
                notificationChannel.setSound(null, null);

            notificationChannel.setShowBadge(showBadge);
            // This runs after the level-1 check, so vibrate=true turns vibration back on even for
            // level 1, using the same pulse pattern as level-4 notifications.
            if (vibrate) {
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 100, 100, 100, 100, 500});
            }
            NotificationManager notificationManager = BabyMonitorApp.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Removes the show listener before dismissing, then clears the field. Does nothing when no
     * waiting dialog exists.
     */
    public static void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.setOnShowListener(null);
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * Only 426, 429 and 506 have their own messages. Any other code, e.g. 500, is formatted into
     * the unknown_error string.
     */
    public static void showErrorDialog(final Activity activity, final int error, final ValueListener listener) {
        int messageId;
        switch (error) {
            case 426:
                messageId = R.string.upgrade_required_message;
                break;

            case 429:
                messageId = R.string.another_baby_is_connected;
                break;

            case 506:
                messageId = R.string.service_unavailable_message;
                break;

            default:
                messageId = 0;
                break;
        }

        String messageText = messageId == 0 ? activity.getString(R.string.unknown_error, error) : activity.getString(messageId);
        showMessageDialog(activity, messageText, listener, R.string.close);
    }

    /**
     * The dialog can be cancelled only when there is no listener, so a dialog with a listener must
     * be closed by its button, which reports index 0.
     */
    public static void showMessageDialog(final Activity activity, final String message, final ValueListener listener, final int okButton) {
        if (activity.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        if (listener != null)
            builder.setCancelable(false);
        builder.setPositiveButton(okButton, new DialogClickListener(listener, 0))
                .create()
                .show();
    }

    public static void showNotification(Context context, String channelId, int notificationId, String title, String text, int level, byte[] bigIcon) {
        Notification notification = buildNotification(context, channelId, title, text, level, bigIcon);

        NotificationManager notificationManager = (NotificationManager) BabyMonitorApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        BabyMonitorLib.log(Log.DEBUG, "NotificationHelper", "Show notification: \"" + title + "\"");
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Replaces any current waiting dialog. A cancelButton of 0 means no button; otherwise the
     * button reports index 1 to the listener.
     */
    public static void showWaitingDialog(final Activity activity, final String message, final ValueListener listener, final int cancelButton) {
        dismissWaitingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_waiting, null));
        builder.setCancelable(false);

        if (cancelButton != 0)
            builder.setPositiveButton(cancelButton, new DialogClickListener(listener, 1));

        waitingDialog = builder.create();

        // With no message the window background becomes transparent, so only the inflated layout's
        // own content shows.
        if (message == null)
            waitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // DialogShowListener receives the message and applies it once the dialog is shown.
        waitingDialog.setOnShowListener(new DialogShowListener(0, message));
        waitingDialog.show();
    }
}
