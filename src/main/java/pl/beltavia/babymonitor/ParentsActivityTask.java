/*
 * Runs on a ParentsActivity's UI handler, reading the shared state of its parentsMode controller
 * and writing the activity's views. The status loop reads the connected device's shared config and
 * the audio output's peakSample, which it also resets. It also reads the last noise, last motion
 * and start times, and the image parameters of the buffer view. Only the loop reposts itself; the
 * purchase and screensaver jobs run once per post.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.beltavia.petmonitor.R;

public final class ParentsActivityTask implements Runnable {
    public final ParentsActivity activity;

    /**
     * 0 - sound level and status texts update, repeated every 100 ms
     * 1 - open the purchase screen
     * other - toggle the screensaver if it is not visible
     */
    public final int mode;

    public ParentsActivityTask(final ParentsActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // With no device connected nothing is updated, but the loop still reposts, so
                // updates resume when a device connects.
                ConnectedDevice device = this.activity.parentsMode.connectedDevice;

                if (device != null) {
                    // Called on each tick until the activity's hasDevice flag is true.
                    if (!this.activity.hasDevice) {
                        this.activity.updateDeviceState(device, false, false);
                    }

                    if (this.activity.soundLevelMeter.getVisibility() == View.VISIBLE) {
                        ParentsModeController parentsMode = this.activity.parentsMode;

                        if (parentsMode.connectedDevice != null) {
                            AudioPlayback audioOutput = parentsMode.audioOutput;
                            short soundLevel;

                            if (audioOutput == null) {
                                soundLevel = 0;
                            }
                            else {
                                // peakSample is read and then zeroed, so each tick shows the
                                // level gathered since the previous tick.
                                soundLevel = audioOutput.peakSample;
                                audioOutput.peakSample = 0;
                            }

                            // Example: a peak of 500 at sensitivity 10 gives 5000, a meter
                            // fraction of about 0.15. A peak of 4000 would give 40000, capped at
                            // 32767 for 1.0.
                            final int soundLevelAmplified = Math.min(soundLevel * parentsMode.connectedDevice.sharedConfig.audioSensitivity, 32767);

                            this.activity.soundLevelMeter.setSoundLevel(soundLevelAmplified / 32767.0);
                        }
                    }

                    ParentsModeController parentsMode = this.activity.parentsMode;

                    final long lastNoiseTime = parentsMode.lastNoiseTime;
                    final long lastMotionTime = parentsMode.lastMotionTime;

                    // A zero time means no such event yet, so elapsed time counts from parents
                    // mode's startTime instead.
                    final long noiseElapsed = Utils.now() - (lastNoiseTime == 0L ? this.activity.parentsMode.startTime : lastNoiseTime);
                    final long motionElapsed = Utils.now() - (lastMotionTime == 0L ? this.activity.parentsMode.startTime : lastMotionTime);
                    String babyName;

                    if (!device.sharedConfig.babyName.isEmpty()) {
                        babyName = device.sharedConfig.babyName;
                    }
                    else {
                        babyName = this.activity.getString(R.string.baby);
                    }

                    // Sleeping needs a full minute with neither noise nor motion. Example: noise
                    // 90 s ago but motion 30 s ago gives the silent status.
                    String status = noiseElapsed >= 60000L && motionElapsed >= 60000L ? this.activity.getString(R.string.baby_is_sleeping, babyName) : this.activity.getString(R.string.baby_is_silent, babyName);
                    String details = null;

                    // A details line appears only for an event that has happened. Under a minute
                    // it reads as a while ago; otherwise it gives whole minutes rounded down, so
                    // 150,000 ms gives 2.
                    if (lastNoiseTime != 0L) {
                        if (noiseElapsed < 60000L) {
                            details = this.activity.getString(R.string.last_noise_occurred_while_ago);
                        }
                        else {
                            int minutes = (int) (noiseElapsed / 60000L);

                            details = this.activity.getResources().getQuantityString(R.plurals.baby_sleeps_minutes, minutes, minutes);
                        }
                    }

                    if (lastMotionTime != 0L) {
                        String prefix = "";

                        // When both lines exist the motion line follows the noise line after a
                        // newline.
                        if (details != null) {
                            prefix = details.concat("\n");
                        }

                        if (motionElapsed < 60000L) {
                            details = new StringBuilder(prefix).append(this.activity.getString(R.string.last_motion_was_detected_while_ago)).toString();
                        }
                        else {
                            int minutes = (int) (motionElapsed / 60000L);

                            details = new StringBuilder(prefix).append(this.activity.getResources().getQuantityString(R.plurals.last_motion_was_detected_minutes_ago, minutes, minutes)).toString();
                        }
                    }

                    // Lullaby and noise playback replace the computed texts. If both flags are
                    // set, the noise texts win because they are applied last.
                    if (this.activity.parentsMode.connectedDevice.sharedConfig.playLullaby) {
                        status = this.activity.getString(R.string.lullaby_is_played);
                        details = this.activity.getString(R.string.noise_detection_is_disabled);
                    }

                    if (this.activity.parentsMode.connectedDevice.sharedConfig.playNoise) {
                        status = this.activity.getString(R.string.noise_is_played);
                        details = this.activity.getString(R.string.noise_detection_is_disabled);
                    }

                    this.activity.sleepTimeTextView.setText(status);
                    // An empty string clears the details view when no event has happened.
                    this.activity.lastNoiseTimeTextView.setText(details != null ? details : "");

                    ImageParams imageParams = this.activity.bufferSurfaceView.getImageParams();
                    StringBuilder builder = new StringBuilder("Connection: ");
                    builder.append(imageParams.localConnection ? "local" : "remote");
                    builder.append("\nTimestamp: ");

                    long timestampMs = imageParams.timestampMs;
                    // Locale.US keeps this debug timestamp independent of the device locale.
                    String timestamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US)).format(new Date(timestampMs));

                    builder.append(timestamp);
                    builder.append("\n");
                    builder.append(imageParams.debug);
                    this.activity.statusTextView.setText(builder.toString());
                }

                // Reposted every tick whether or not a device is connected, so the loop runs until
                // this callback is removed from uiHandler.
                this.activity.uiHandler.postDelayed(this, 100L);
                break;
            }
            case 1: {
                this.activity.startActivity(new Intent(this.activity, PurchaseActivity.class), androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this.activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());

                final JSONObject properties = new JSONObject();

                try {
                    properties.put("source", "parents");
                }
                catch (JSONException e) {
                    BabyMonitorLib.log(Log.ERROR, "ParentsActivity", ErrorLog.startMessage(e, "Properties json error").append(e.getMessage()).toString());
                }

                analytics.Analytics.getInstance().logEvent("PURCHASE_SHOW", properties);

                ParentsActivity.stopParentsMode(this.activity);
                BabyMonitorApp.instance.setAppMode(0);
                break;
            }
            default: {
                // Only ever shows the screensaver; if it is already visible, this does nothing.
                if (!this.activity.screensaverVisible) {
                    this.activity.toggleScreensaver();
                }
            }
        }
    }
}
