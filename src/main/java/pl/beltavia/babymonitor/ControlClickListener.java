/*
 * Handles clicks for many parents-screen controls in one class; the action code fixed at
 * construction picks the branch in onClick. Remote branches edit connectedDevice.sharedConfig in
 * place, push it with BabyMonitorLib.setSharedConfig, refresh the matching button and call
 * scheduleConnectionCheck. Those branches do nothing while no device is connected. Local branches
 * toggle activity.localConfig fields and pass the config to setLocalConfigNative, or change panels
 * and overlays.
 */
package pl.beltavia.babymonitor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import pl.beltavia.petmonitor.R;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 15 have their own branches; any other value falls into default, which sets light
     * mode 3.
     */
    public final int action;
    public final ParentsActivity activity;

    public ControlClickListener(ParentsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig;
                    (remoteConfig = activity.parentsMode.connectedDevice.sharedConfig).nightVision = !remoteConfig.nightVision;
                    BabyMonitorLib.setSharedConfig(remoteConfig, false);
                    activity.nightVisionButton.setImageResource(activity.parentsMode.connectedDevice.sharedConfig.nightVision ? R.drawable.ic_action_night_vision : R.drawable.ic_action_night_vision_off);
                }
                return;
            }

            case 1: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                    // When nothing plays on the baby side, the click toggles the activity's own
                    // lullaby state. Otherwise it stops lullaby, noise and own lullaby.
                    if (!remoteConfig.playLullaby && !remoteConfig.playNoise && remoteConfig.playOwnLullaby == 0)
                        activity.setLullabyState(!activity.lullabyPlaying, true);
                    else {
                        // Each field is cleared and sent in its own setSharedConfig call,
                        // re-reading sharedConfig before each change, so three updates go out.
                        remoteConfig.playLullaby = false;
                        BabyMonitorLib.setSharedConfig(remoteConfig, false);
                        remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                        remoteConfig.playNoise = false;
                        BabyMonitorLib.setSharedConfig(remoteConfig, false);
                        remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                        remoteConfig.playOwnLullaby = 0;
                        BabyMonitorLib.setSharedConfig(remoteConfig, false);
                        activity.updateLullabyButton();
                    }
                }
                return;
            }

            case 2: {
                // Ignored while flashOnNoise is on; otherwise it flips keepParentScreenOn and
                // applies or clears the window flag to match.
                if (!activity.localConfig.flashOnNoise) {
                    activity.localConfig.keepParentScreenOn = !activity.localConfig.keepParentScreenOn;
                    activity.localConfig.sendToAmplitude(false);
                    BabyMonitorLib.setLocalConfigNative(activity.localConfig);
                    if (activity.localConfig.keepParentScreenOn) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Utils.showToast(activity, activity.getString(R.string.keep_screen_on_enabled));
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Utils.showToast(activity, activity.getString(R.string.keep_screen_on_disabled));
                    }
                    activity.updateKeepScreenOnIcon();
                }
                return;
            }

            case 3: {
                activity.parentsMode.stopAlarmSound();
                // If an audio event animation is running, the click only cancels it; audio is
                // toggled only when no animation exists.
                if (activity.audioEventAnimator != null) {
                    if (activity.audioEventAnimator != null)
                        activity.audioEventAnimator.cancel();
                } else {
                    activity.localConfig.enableAudio = !activity.localConfig.enableAudio;
                    activity.localConfig.sendToAmplitude(false);
                    BabyMonitorLib.setLocalConfigNative(activity.localConfig);
                    activity.parentsMode.setAudioEnabled(activity.localConfig.enableAudio, false);
                    activity.updateVolumeButton();
                }
                // Connection check only when the screensaver is hidden and a device is known.
                if (!activity.screensaverVisible && activity.hasDevice)
                    activity.scheduleConnectionCheck();
                return;
            }

            case 4: {
                activity.parentsMode.stopAlarmSound();
                ConnectedDevice device = activity.parentsMode.connectedDevice;
                if (device != null) {
                    String babyName = device.sharedConfig.babyName;
                    // Opens the settings dialog on the remote config with ownConfig false. The
                    // baby name is captured before the dialog can change it and handed to the
                    // dismiss callback.
                    ConfirmDialogHelper.showBabySettings(activity, device.sharedConfig, false, device.isVideRecordingSupported(), new BillingCallbacks(this, 4, babyName));
                    if (!activity.screensaverVisible)
                        activity.scheduleConnectionCheck();
                }
                return;
            }

            case 5: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                    // The first press switches to light mode 1; while already in mode 1, further
                    // presses toggle the flashlight instead.
                    if (remoteConfig.lightMode != 1) {
                        remoteConfig.lightMode = 1;
                        BabyMonitorLib.setSharedConfig(remoteConfig, false);
                        activity.updateLightButton();
                    } else
                        activity.setFlashlightState(!activity.flashlightOn, true);
                }
                return;
            }

            case 6: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                    // Mode 2 always turns the flashlight off, as do modes 3 (default branch) and
                    // the lullaby and noise starts below.
                    remoteConfig.lightMode = 2;
                    BabyMonitorLib.setSharedConfig(remoteConfig, false);
                    activity.setFlashlightState(false, true);
                }
                return;
            }

            case 7: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                    // Starts the lullaby on the baby side and marks the local lullaby state as
                    // off.
                    remoteConfig.playLullaby = true;
                    BabyMonitorLib.setSharedConfig(remoteConfig, false);
                    activity.setLullabyState(false, true);
                }
                return;
            }

            case 8: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                    remoteConfig.playNoise = true;
                    BabyMonitorLib.setSharedConfig(remoteConfig, false);
                    activity.setLullabyState(false, true);
                }
                return;
            }

            case 9: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    // When toggleImageQuality returns true, the button is disabled and shows the
                    // HD icon tinted with a fixed colour.
                    if (BabyMonitorLib.toggleImageQuality()) {
                        activity.imageQualityButton.setEnabled(false);
                        Drawable imageQualityIcon = androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_action_image_quality_hd);
                        if (imageQualityIcon != null) {
                            imageQualityIcon.setTint(-8355712);
                            activity.imageQualityButton.setImageDrawable(imageQualityIcon);
                        }
                    }
                }
                return;
            }

            case 10: {
                activity.parentsMode.stopAlarmSound();
                // Closes the screensaver if it is showing; the flash overlay is cleared in either
                // case.
                if (activity.screensaverVisible) {
                    activity.toggleScreensaver();
                    activity.scheduleConnectionCheck();
                }
                activity.flashFrameLayout.clearAnimation();
                activity.flashFrameLayout.setVisibility(View.GONE);
                return;
            }

            case 11: {
                activity.parentsMode.stopAlarmSound();
                activity.flashFrameLayout.clearAnimation();
                activity.flashFrameLayout.setVisibility(View.GONE);
                // Toggles panel visibility unconditionally, unlike code 13, which does so only
                // while the screensaver is hidden.
                activity.panelsHidden = !activity.panelsHidden;
                ParentsActivity.updatePanelsVisibility(activity);
                return;
            }

            case 12: {
                activity.scheduleConnectionCheck();
                // The LiveData value is cast to List. With no commands a toast is shown and
                // voiceCommandPlaying stays unchanged.
                if (((List) VoiceCommandManager.getInstance().commands.getValue()).size() == 0) {
                    Utils.showToast(activity, activity.getString(R.string.no_voice_commands));
                    return;
                }

                activity.voiceCommandPlaying = !activity.voiceCommandPlaying;
                activity.voiceCommandsButton.setImageResource(activity.voiceCommandPlaying ? R.drawable.ic_action_close : R.drawable.ic_action_play_dark);
                // Each voice command button is told the new playing state.
                for (VoiceCommandButton updateVisibility : (ArrayList<VoiceCommandButton>) activity.voiceCommandButtons) {
                    updateVisibility.updateVisibility(activity.voiceCommandPlaying, true);
                }
                return;
            }

            case 13: {
                activity.parentsMode.stopAlarmSound();
                if (!activity.screensaverVisible) {
                    activity.scheduleConnectionCheck();
                    activity.panelsHidden = !activity.panelsHidden;
                    ParentsActivity.updatePanelsVisibility(activity);
                }
                activity.flashFrameLayout.clearAnimation();
                activity.flashFrameLayout.setVisibility(View.GONE);
                return;
            }

            case 14: {
                activity.parentsMode.stopAlarmSound();
                activity.onBackPressed();
                // Checked after onBackPressed, so it uses the screensaver and device state left by
                // the back handling.
                if (!activity.screensaverVisible && activity.hasDevice)
                    activity.scheduleConnectionCheck();
                return;
            }

            case 15: {
                activity.parentsMode.stopAlarmSound();
                if (!activity.screensaverVisible)
                    activity.scheduleConnectionCheck();
                Intent eventsIntent = new Intent(activity, EventsActivity.class);
                // Passes the current session id so the events screen can show that session.
                eventsIntent.putExtra("SESSION_ID", activity.parentsMode.sessionId);
                activity.startActivity(eventsIntent);
                return;
            }

            default: {
                if (activity.parentsMode.connectedDevice != null) {
                    activity.scheduleConnectionCheck();
                    SharedConfig remoteConfig = activity.parentsMode.connectedDevice.sharedConfig;
                    remoteConfig.lightMode = 3;
                    BabyMonitorLib.setSharedConfig(remoteConfig, false);
                    activity.setFlashlightState(false, true);
                }
                return;
            }
        }
    }
}
