/*
 * Parent-side monitoring screen that mirrors the state held by the app-wide parentsMode controller
 * onto its views. Device changes and numbered messages arrive through onMessage. updateDeviceState
 * rebuilds visibility and icons whenever the hasDevice flag disagrees with the current device or a
 * rebuild is forced, then always refreshes connection type and battery. onResume registers the
 * activity as parentsMode.messageListener and forces that rebuild; onPause and stopParentsMode
 * detach it and clear the handlers. Taps go to ControlClickListener instances tagged with numeric
 * codes, and delayed work is posted as ParentsActivityTask on uiHandler or connectionHandler.
 */
package pl.beltavia.babymonitor;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import pl.beltavia.petmonitor.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParentsActivity extends AppCompatActivity implements JsonMessageListener {
   public ImageButton voiceCommandsButton;
   public LocalConfig localConfig;
   public ParentsModeController parentsMode;
   public FrameLayout screensaverFrameLayout;
   public BufferSurfaceView bufferSurfaceView;
   public SoundLevelView soundLevelMeter;
   public TextView sleepTimeTextView;
   public TextView lastNoiseTimeTextView;
   public ImageButton micButton;
   public ImageButton muteButton;
   public ImageButton connectionTypeImageButton;
   public ImageButton batteryImageButton;
   public ImageButton settingsImageButton;
   public ImageButton lightButton;
   public ImageButton lightFlashButton;
   public ImageButton lightScreenButton;
   public ImageButton nightVisionButton;
   public ImageButton playButton;
   public ImageButton playLullabyButton;
   public ImageButton playNoiseButton;
   public ImageButton purchaseButton;
   public ImageButton keepScreenOnButton;
   public ImageButton imageQualityButton;
   public CircularProgressIndicator audioOnEventProgress;
   public TextView batteryLevelTextView;
   public TextView titleTextView;
   public TextView statusTextView;
   public FrameLayout bufferFrameLayout;
   public FrameLayout flashFrameLayout;
   public ConstraintLayout waitingConstraintLayout;
   public LinearLayout topPanel;
   public ConstraintLayout bottomPanel;
   /**
    * Non-null only while an audio-on-event countdown runs; updateVolumeButton treats a running
    * animator like enabled audio.
    */
   public ValueAnimator audioEventAnimator = null;
   /**
    * Carries delayed UI tasks; onPause and stopParentsMode remove everything queued on it.
    */
   public final Handler uiHandler = new Handler();
   /**
    * Holds the pending check posted by scheduleConnectionCheck, which clears it before posting, so
    * that method leaves at most one check queued.
    */
   public final Handler connectionHandler = new Handler();
   /**
    * Changed by toggleScreensaver; a full rebuild in updateDeviceState resets it to false without
    * animation.
    */
   public boolean screensaverVisible = false;
   /**
    * When true, updatePanelsVisibility and updateControlsVisibility hide the panels and most
    * controls.
    */
   public boolean panelsHidden = false;
   /**
    * Device presence as last applied by updateDeviceState; a mismatch with the current device
    * triggers a full rebuild, so callers set it to the opposite value to force one.
    */
   public boolean hasDevice = false;
   /**
    * Previous localConnection value of the device, compared in updateDeviceState to detect
    * switches between local and remote links.
    */
   public boolean localConnected = false;
   public long talkStartTime = 0L;
   public boolean lullabyPlaying = false;
   public boolean flashlightOn = false;
   public boolean voiceCommandPlaying = false;
   /**
    * Rebuilt from scratch by setupVoiceCommands; setLullabyState and updateControlsVisibility walk
    * it to show or hide each entry.
    */
   public final ArrayList<VoiceCommandButton> voiceCommandButtons = new ArrayList<>();
   public final androidx.activity.result.ActivityResultLauncher<String[]> micPermissionLauncher;
   public final androidx.activity.result.ActivityResultLauncher<String[]> notificationPermissionLauncher;

   /**
    * Both launchers are registered in the constructor, which the activity-result API requires to
    * happen before the activity is started; the numeric tag on each PermissionResultCallback tells
    * the two results apart.
    */
   public ParentsActivity() {
      ActivityResultContracts.RequestMultiplePermissions contract = new ActivityResultContracts.RequestMultiplePermissions();
      this.micPermissionLauncher = this.registerForActivityResult(contract, new PermissionResultCallback(this, 0));
      ActivityResultContracts.RequestMultiplePermissions notificationPermissionContract = new ActivityResultContracts.RequestMultiplePermissions();
      this.notificationPermissionLauncher = this.registerForActivityResult(notificationPermissionContract, new PermissionResultCallback(this, 1));
   }

   /**
    * Public static bridge to the superclass back handling, because onBackPressed here is
    * overridden to ask for confirmation instead of leaving.
    */
   public static void callSuperBackPressed(ParentsActivity activity) {
      activity.superBackPressed();
   }

   /**
    * The listener is detached first, so no further message reaches views of an activity that is
    * finishing; pending screensaver and UI tasks are then dropped before the app mode is set to 0
    * and the activity closes.
    */
   public static void stopParentsMode(ParentsActivity activity) {
      activity.parentsMode.messageListener = null;
      activity.cancelScreensaverAnimation();
      activity.uiHandler.removeCallbacksAndMessages(null);
      BabyMonitorApp.instance.setAppMode(0);
      activity.finish();
   }

   /**
    * Panels use INVISIBLE (4) rather than GONE, so they keep their layout space while hidden;
    * updateControlsVisibility then applies the same flag to each control.
    */
   public static void updatePanelsVisibility(ParentsActivity activity) {
      activity.topPanel.setVisibility(activity.panelsHidden ? 4 : 0);
      activity.bottomPanel.setVisibility(activity.panelsHidden ? 4 : 0);
      activity.updateControlsVisibility(activity.parentsMode.connectedDevice);
   }

   /**
    * The local named timeLeft actually holds milliseconds elapsed since parentsMode.audioOnTime,
    * and the countdown window is 5000 ms. Example: audio came on 2000 ms ago, so progress is set
    * to 3000 and the animator runs from 2000 to 5000 over 3000 ms. With no recorded time (-1) or
    * more than 5000 ms elapsed, any running animator is cancelled and cleared instead.
    */
   public final void startAudioEventCountdown() {
      int timeLeft = -1;
      if (this.parentsMode.audioOnTime != -1L) {
         timeLeft = (int)(Utils.now() - this.parentsMode.audioOnTime);
      }

      if (timeLeft != -1 && timeLeft <= 5000) {
         this.audioOnEventProgress.setProgress(5000 - timeLeft);
         this.audioOnEventProgress.setMax(5000);
         this.audioEventAnimator = ValueAnimator.ofInt(timeLeft, 5000);
         this.audioEventAnimator.setDuration((long)(5000 - timeLeft));
         this.audioEventAnimator.addUpdateListener(new ParentsProgressListener(this));
         this.audioEventAnimator.addListener(new ParentsAnimatorListener(this));
         this.audioEventAnimator.start();
         // Called after the animator is assigned, so the volume icon switches to the audio-on look
         // for the duration of the countdown.
         this.updateVolumeButton();
      } else {
         if (this.audioEventAnimator != null) {
            this.audioEventAnimator.cancel();
            this.audioEventAnimator = null;
         }

      }
   }

   /**
    * For isCommand false the button and its label are removed from layout (GONE) and nothing is
    * added to the list. Otherwise a slot whose index is past the end of the list gets a null
    * command, so every command slot still gets a VoiceCommandButton.
    */
   public final void setupVoiceCommand(List commandList, int index, int buttonId, int textViewId, boolean isCommand) {
      if (!isCommand) {
         this.findViewById(buttonId).setVisibility(View.GONE);
         this.findViewById(textViewId).setVisibility(View.GONE);
      } else {
         VoiceCommand voiceCommand = null;
         if (commandList.size() > index) {
            voiceCommand = (VoiceCommand)commandList.get(index);
         }

         final VoiceCommandButton voiceCommandButton = new VoiceCommandButton(this, voiceCommand, buttonId, textViewId);
         this.voiceCommandButtons.add(voiceCommandButton);
      }

   }

   /**
    * Each call restarts the 20000 ms wait, so repeated calls keep pushing ParentsActivityTask code
    * 2 back. Over a local connection nothing is posted, and a visible screensaver is faded out.
    */
   public final void scheduleConnectionCheck() {
      Handler handler = this.connectionHandler;
      handler.removeCallbacksAndMessages((Object)null);
      if (this.parentsMode.connectedDevice != null && this.parentsMode.connectedDevice.localConnection) {
         if (this.screensaverVisible) {
            this.toggleScreensaver();
         }

      } else {
         handler.postDelayed(new ParentsActivityTask(this, 2), 20000L);
      }
   }

   /**
    * Also drops the pending connection check. The animation listener is detached before
    * clearAnimation, so the listener no longer reacts to the cancelled fade.
    */
   public final void cancelScreensaverAnimation() {
      this.connectionHandler.removeCallbacksAndMessages((Object)null);
      if (this.screensaverFrameLayout.getAnimation() != null) {
         this.screensaverFrameLayout.getAnimation().setAnimationListener(null);
      }

      this.screensaverFrameLayout.clearAnimation();
   }

   /**
    * Fading in takes 1000 ms with deceleration, and the frame is made visible first so the fade
    * can be seen. Fading out takes 333 ms with acceleration, and the video surface is made visible
    * beneath it. VisibilityAnimationListener with code 1 receives the animation events.
    */
   public final void toggleScreensaver() {
      this.screensaverVisible ^= true;
      Animation animation;
      if (this.screensaverVisible) {
         animation = new AlphaAnimation(0.0F, 1.0F);
         animation.setInterpolator(new DecelerateInterpolator());
         animation.setStartOffset(0L);
         this.screensaverFrameLayout.setVisibility(View.VISIBLE);
      } else {
         animation = new AlphaAnimation(1.0F, 0.0F);
         animation.setInterpolator(new AccelerateInterpolator());
         this.bufferSurfaceView.setVisibility(View.VISIBLE);
      }

      animation.setDuration(this.screensaverVisible ? 1000L : 333L);
      animation.setAnimationListener(new VisibilityAnimationListener(this, 1));
      this.screensaverFrameLayout.startAnimation(animation);
   }

   /**
    * Works in two phases. The first rebuilds the whole screen when device presence differs from
    * hasDevice or forceUpdate is set; otherwise it only refreshes controls and the notification
    * when deviceInfoChanged is set. The second phase runs on every call and handles local/remote
    * switches, image quality, connection type and battery. hasDevice is stored last, so the next
    * call compares against this one.
    */
   public final void updateDeviceState(ConnectedDevice device, boolean forceUpdate, boolean deviceInfoChanged) {
      boolean connected = device != null;

      // The XOR is false when presence matches. Example: hasDevice true, non-null device and
      // forceUpdate false skip the rebuild.
      if (!(this.hasDevice ^ connected) && !forceUpdate) {
         if (deviceInfoChanged) {
            this.updateControlsVisibility(device);
            this.parentsMode.updateNotification();
         }
      } else {
         // Visibility 0 is VISIBLE and 8 is GONE, so these views leave the layout entirely while
         // no device is connected.
         this.bufferFrameLayout.setVisibility(connected ? 0 : 8);
         this.settingsImageButton.setVisibility(connected ? 0 : 8);
         this.connectionTypeImageButton.setVisibility(connected ? 0 : 8);
         this.batteryImageButton.setVisibility(connected ? 0 : 8);
         this.batteryLevelTextView.setVisibility(connected ? 0 : 8);
         this.updateControlsVisibility(device);
         this.purchaseButton.setVisibility(View.GONE);
         boolean isLocalConnection = connected && device.localConnection;

         this.imageQualityButton.setEnabled(true);
         this.imageQualityButton.setVisibility(!this.panelsHidden && this.localConfig.isSdHdButtonVisible(connected, isLocalConnection) ? 0 : 8);
         this.waitingConstraintLayout.setVisibility(connected ? 8 : 0);
         // The rebuild drops the screensaver without animation; a connected device then gets a
         // fresh 20 s check, and a disconnect cancels any pending one.
         this.screensaverFrameLayout.setVisibility(View.GONE);
         this.screensaverVisible = false;
         if (connected) {
            this.scheduleConnectionCheck();
         } else {
            this.cancelScreensaverAnimation();
         }

         this.lightFlashButton.setVisibility(View.INVISIBLE);
         this.lightScreenButton.setVisibility(View.INVISIBLE);
         this.playNoiseButton.setVisibility(View.INVISIBLE);
         this.playLullabyButton.setVisibility(View.INVISIBLE);
         if (connected) {
            this.bufferSurfaceView.setVisibility(View.VISIBLE);
            BabyMonitorLib.parentVideoEnable(true);
            // These icons read parentsMode.connectedDevice rather than the device argument.
            // resourceId 100 selects the HD icon, and any other value selects SD.
            this.nightVisionButton.setImageResource(this.parentsMode.connectedDevice.sharedConfig.nightVision ? R.drawable.ic_action_night_vision : R.drawable.ic_action_night_vision_off);
            this.imageQualityButton.setImageResource(this.parentsMode.connectedDevice.resourceId == 100 ? R.drawable.ic_action_image_quality_hd : R.drawable.ic_action_image_quality_sd);
         }

         this.updateTitle();
         this.micButton.setEnabled(connected);
         this.muteButton.setEnabled(connected);
         if (connected) {
            this.micButton.getDrawable().setColorFilter(null);
            this.muteButton.getDrawable().setColorFilter(null);
         } else {
            // While disconnected both drawables are tinted with one fixed colour in SRC_IN mode; a
            // connection clears the filter again.
            this.micButton.getDrawable().setColorFilter(-7829368, PorterDuff.Mode.SRC_IN);
            this.muteButton.getDrawable().setColorFilter(-7829368, PorterDuff.Mode.SRC_IN);
         }

         // Posted on a new Handler, so removing callbacks from uiHandler or connectionHandler does
         // not cancel this task.
         if (connected && !this.localConfig.isPremiumOrTrial()) {
            (new Handler()).postDelayed(new ParentsActivityTask(this, 1), 1000L);
         }
      }

      // Runs on every call, including calls where the rebuild was skipped.
      if (connected) {
         // On a switch to a local link the screensaver is hidden and the pending check dropped; on
         // a switch away from local, scheduleConnectionCheck starts a new one.
         if (device.localConnection && !this.localConnected) {
            if (this.screensaverVisible) {
               this.toggleScreensaver();
            }

            this.connectionHandler.removeCallbacksAndMessages((Object)null);
         }

         if (!device.localConnection && this.localConnected) {
            this.scheduleConnectionCheck();
         }

         this.localConnected = device.localConnection;
         this.imageQualityButton.setImageResource(device.resourceId == 100 ? R.drawable.ic_action_image_quality_hd : R.drawable.ic_action_image_quality_sd);
         this.imageQualityButton.setEnabled(true);
         this.imageQualityButton.setVisibility(!this.panelsHidden && this.localConfig.isSdHdButtonVisible(connected, device.localConnection) ? 0 : 8);
         this.connectionTypeImageButton.setImageResource(device.localConnection ? R.drawable.ic_action_wifi : R.drawable.ic_action_cellular);
         // Below 112 percent, integer division by 14 picks one of eight icons while the device is
         // not charging. Example: 50 gives 3 (three bars), 13 gives 0 (empty), and 98 or 100 give
         // 7 (full). A level of 112 or more, or at most -14, falls to the charging icon.
         int batteryImageRes = R.drawable.ic_action_battery_charging;
         if (!device.batteryCharging) {
            switch(device.batteryLevel / 14) {
            case 0:
               batteryImageRes = R.drawable.ic_action_battery_0_bar;
               break;
            case 1:
               batteryImageRes = R.drawable.ic_action_battery_1_bar;
               break;
            case 2:
               batteryImageRes = R.drawable.ic_action_battery_2_bar;
               break;
            case 3:
               batteryImageRes = R.drawable.ic_action_battery_3_bar;
               break;
            case 4:
               batteryImageRes = R.drawable.ic_action_battery_4_bar;
               break;
            case 5:
               batteryImageRes = R.drawable.ic_action_battery_5_bar;
               break;
            case 6:
               batteryImageRes = R.drawable.ic_action_battery_6_bar;
               break;
            case 7:
               batteryImageRes = R.drawable.ic_action_battery_full;
               break;
            default:
               batteryImageRes = R.drawable.ic_action_battery_charging;
            }
         }

         this.batteryImageButton.setImageResource(batteryImageRes);
         this.batteryLevelTextView.setText(device.batteryLevel + "%");
      } else {
         // Cleared so that the next connection counts as a switch from a non-local link.
         this.localConnected = false;
      }

      this.hasDevice = connected;
   }

   /**
    * Short-circuit evaluation keeps the device methods from being called when device is null. The
    * sound meter becomes INVISIBLE while the other controls become GONE. Every call also closes
    * the lullaby and flashlight sub-buttons without animation.
    */
   public final void updateControlsVisibility(ConnectedDevice device) {
      boolean connected = true;
      if (device == null) {
         connected = false;
      }

      this.keepScreenOnButton.setVisibility(!this.panelsHidden ? 0 : 8);
      this.soundLevelMeter.setVisibility(!this.panelsHidden && connected && this.localConfig.enableAudio ? 0 : 4);
      this.nightVisionButton.setVisibility(!this.panelsHidden && connected && device.isNightVisionSupported() ? 0 : 8);
      this.lightButton.setVisibility(!this.panelsHidden && connected && device.isLightModeSupported() ? 0 : 8);
      this.playButton.setVisibility(!this.panelsHidden && connected && device.isLullabySupported() ? 0 : 8);
      this.voiceCommandsButton.setVisibility(!this.panelsHidden && connected ? 0 : 8);
      boolean isLocalConnection = connected && device.localConnection;
      this.imageQualityButton.setVisibility(!this.panelsHidden && this.localConfig.isSdHdButtonVisible(connected, isLocalConnection) ? 0 : 8);
      // When panels are hidden or there is no device, voice-command playback state is reset and
      // every voice-command button is hidden.
      if (this.panelsHidden || !connected) {
         this.voiceCommandPlaying = false;
         this.voiceCommandsButton.setImageResource(R.drawable.ic_action_play_dark);

         for (VoiceCommandButton voiceCommandButton : this.voiceCommandButtons) {
            voiceCommandButton.updateVisibility(false, false);
         }
      }

      this.setLullabyState(false, false);
      this.setFlashlightState(false, false);
   }

   /**
    * The icon is lit when either keepParentScreenOn or flashOnNoise is set, which is the same
    * condition onCreate uses to add its window flag.
    */
   public final void updateKeepScreenOnIcon() {
      ImageView icon = this.keepScreenOnButton;
      int iconId;
      if (!this.localConfig.keepParentScreenOn && !this.localConfig.flashOnNoise) {
         iconId = R.drawable.ic_action_phonelink_erase;
      } else {
         iconId = R.drawable.ic_action_phonelink_lock;
      }

      icon.setImageResource(iconId);
      int colorId;
      if (!this.localConfig.keepParentScreenOn && !this.localConfig.flashOnNoise) {
         colorId = R.color.white;
      } else {
         colorId = R.color.keepScreenOnTint;
      }

      ColorStateList tint = ContextCompat.getColorStateList(this, colorId);
      this.keepScreenOnButton.setImageTintList(tint);
   }

   /**
    * Light mode 1 is treated as off. With the sub-buttons closed, the icon follows the mode (3
    * flash, 2 light mode, otherwise off), and only modes other than 1 get the coloured background.
    * With mode 1 and the sub-buttons open, a close icon shows. With the sub-buttons open under any
    * other mode no case matches, and the button keeps its previous look.
    */
   public final void updateLightButton() {
      if (this.parentsMode.connectedDevice != null) {
         boolean lightModeOff = this.parentsMode.connectedDevice.sharedConfig.lightMode == 1;
         if (lightModeOff && !this.flashlightOn) {
            this.lightButton.setImageResource(R.drawable.ic_action_flashlight_off);
            this.lightButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_round_button_semitransparent));
         }

         if (!lightModeOff && !this.flashlightOn) {
            int resId;
            if (this.parentsMode.connectedDevice.sharedConfig.lightMode == 3) {
               resId = R.drawable.ic_action_flash_on;
            } else if (this.parentsMode.connectedDevice.sharedConfig.lightMode == 2) {
               resId = R.drawable.ic_action_light_mode;
            } else {
               resId = R.drawable.ic_action_flashlight_off;
            }

            this.lightButton.setImageResource(resId);
            this.lightButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_round_button_semitransparent_color));
         }

         if (lightModeOff && this.flashlightOn) {
            this.lightButton.setImageResource(R.drawable.ic_action_close);
            this.lightButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_round_button_semitransparent));
         }

      }
   }

   public final void updateMicButton() {
      boolean enabled;
      if (this.parentsMode.talkInput != null) {
         enabled = true;
      } else {
         enabled = false;
      }

      // The mic icon reflects only whether talkInput is held.
      this.micButton.setImageResource(enabled ? R.drawable.ic_action_mic : R.drawable.ic_action_mic_off);
   }

   /**
    * The icon shows audio on when audio is enabled or a countdown animator exists. The meter is
    * shown only when a device is also present; otherwise it is INVISIBLE (4), which keeps its
    * space.
    */
   public final void updateVolumeButton() {
      int iconId;
      if (!this.localConfig.enableAudio && this.audioEventAnimator == null) {
         iconId = R.drawable.ic_action_volume_off;
      } else {
         iconId = R.drawable.ic_action_volume_up;
      }

      this.muteButton.setImageResource(iconId);
      int visibility;
      if (this.hasDevice && (this.localConfig.enableAudio || this.audioEventAnimator != null)) {
         visibility = 0;
      } else {
         visibility = 4;
      }

      this.soundLevelMeter.setVisibility(visibility);
   }

   /**
    * Playback counts as active when the lullaby or noise is on or playOwnLullaby is non-zero, and
    * the icon priority is lullaby, then noise, then own track. As in updateLightButton, active
    * playback with the sub-buttons open matches no case and leaves the button unchanged.
    */
   public final void updateLullabyButton() {
      if (this.parentsMode.connectedDevice != null) {
         SharedConfig config = this.parentsMode.connectedDevice.sharedConfig;
         boolean playing = config.playLullaby || config.playNoise || config.playOwnLullaby != 0L;
         if (!playing && !this.lullabyPlaying) {
            this.playButton.setImageResource(R.drawable.ic_action_music_note_off);
            this.playButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_round_button_semitransparent));
         }

         if (playing && !this.lullabyPlaying) {
            int resId;
            if (this.parentsMode.connectedDevice.sharedConfig.playLullaby) {
               resId = R.drawable.ic_action_music_lullaby;
            } else if (this.parentsMode.connectedDevice.sharedConfig.playNoise) {
               resId = R.drawable.ic_action_music_noise;
            } else if (this.parentsMode.connectedDevice.sharedConfig.playOwnLullaby != 0L) {
               resId = R.drawable.ic_action_music_note;
            } else {
               resId = R.drawable.ic_action_music_note_off;
            }

            this.playButton.setImageResource(resId);
            this.playButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_round_button_semitransparent_color));
         }

         if (!playing && this.lullabyPlaying) {
            this.playButton.setImageResource(R.drawable.ic_action_close);
            this.playButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_round_button_semitransparent));
         }

      }
   }

   /**
    * Falls back to the default title string when there is no device or the baby name is empty.
    */
   public final void updateTitle() {
      CharSequence title = this.parentsMode.connectedDevice == null || this.parentsMode.connectedDevice.sharedConfig.babyName.isEmpty() ? this.getString(R.string.parents_mode_title) : this.parentsMode.connectedDevice.sharedConfig.babyName;
      this.titleTextView.setText(title);
   }

   /**
    * Dispatches on messageType. Types 1 and 15 handle a noise event; 2 refreshes the light,
    * lullaby and title; 3 and 4 run a device-info update; 5 does the same unless soft-trial
    * messages are blocked; 11 shows the error dialog; 16 shows a toast. Any other type is ignored.
    */
   @Override
   public final void onMessage(int messageType, JSONObject json) {
      if (messageType != 1) {
         if (messageType != 2) {
            if (messageType != 3 && messageType != 4) {
               if (messageType == 5) {
                  // When not blocked, type 5 leaves the nested ifs and reaches the
                  // updateDeviceState call shared with types 3 and 4.
                  if (this.localConfig.isSoftTrialMessageBlocked(this.parentsMode.softTrialState)) {
                     return;
                  }
               } else {
                  if (messageType == 11) {
                     ConfirmDialogHelper.showErrorDialog(this, this.parentsMode.errorCode, new ParentsDialogListener(this, 2));
                     return;
                  }

                  if (messageType == 15) {
                     if (this.localConfig.isSoftTrialMessageBlocked(this.parentsMode.softTrialState)) {
                        return;
                     }

                     // A visible screensaver is removed by forcing a full rebuild, which resets it
                     // and schedules a new check; otherwise only the 20 s check is restarted.
                     if (this.screensaverVisible) {
                        this.hasDevice = false;
                        this.updateDeviceState(this.parentsMode.connectedDevice, true, false);
                     } else {
                        this.scheduleConnectionCheck();
                     }

                     this.flashScreen();
                     // The countdown runs only when noise should turn audio on and audio is
                     // currently off.
                     if (this.localConfig.audioOnNoise && !this.localConfig.enableAudio) {
                        this.startAudioEventCountdown();
                     }

                     return;
                  }

                  if (messageType == 16) {
                     // A missing text_id defaults to 0, which selects the low-transfer text; 2
                     // selects HD and 3 selects SD, while any other value leaves resId at -1 and
                     // shows nothing.
                     int textId = json.optInt("text_id", 0);
                     int resId = -1;
                     if (textId != 0) {
                        if (textId != 2) {
                           if (textId == 3) {
                              resId = R.string.switched_to_sd;
                           }
                        } else {
                           resId = R.string.switched_to_hd;
                        }
                     } else {
                        resId = R.string.connection_low_transfer;
                     }

                     if (resId != -1) {
                        Utils.showToast(this, this.getString(resId));
                     }
                  }

                  return;
               }
            }

            this.updateDeviceState(this.parentsMode.connectedDevice, false, true);
            return;
         }

         this.updateLightButton();
         this.updateLullabyButton();
         this.updateTitle();
         return;
      }

      // Same handling as type 15, including the soft-trial check, the screensaver handling, the
      // flash and the countdown.
      if (!this.localConfig.isSoftTrialMessageBlocked(this.parentsMode.softTrialState)) {
         if (this.screensaverVisible) {
            this.hasDevice = false;
            this.updateDeviceState(this.parentsMode.connectedDevice, true, false);
         } else {
            this.scheduleConnectionCheck();
         }

         this.flashScreen();
         if (this.localConfig.audioOnNoise && !this.localConfig.enableAudio) {
            this.startAudioEventCountdown();
         }
      }

   }

   /**
    * Any alarm sound is stopped, and a confirmation dialog is shown instead of leaving;
    * ParentsDialogListener with code 1 receives the answer.
    */
   @Override
   public final void onBackPressed() {
      this.parentsMode.stopAlarmSound();
      ConfirmDialogHelper.showConfirmDialog(this, this.getString(R.string.stop_parents_mode_question), new ParentsDialogListener(this, 1), R.string.ok, R.string.cancel);
   }

   /**
    * When no parentsMode exists, the activity finishes before any view is bound, and an activity
    * finished inside onCreate is destroyed without going through onResume or onPause.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      BabyMonitorLib.log(Log.DEBUG, "ParentsActivity", "onCreate");
      BabyMonitorApp.applyLanguage(this);
      this.parentsMode = BabyMonitorApp.instance.parentsMode;
      if (this.parentsMode == null) {
         BabyMonitorLib.log(Log.ERROR, "ParentsActivity", "onCreate: parentsMode is null!");
         this.finish();
      } else {
         this.localConfig = BabyMonitorApp.getLocalConfig();
         this.setContentView(R.layout.activity_parents);
         this.getSupportActionBar().hide();
         this.titleTextView = (TextView)this.findViewById(R.id.titleTextView);
         this.bufferFrameLayout = (FrameLayout)this.findViewById(R.id.bufferFrameLayout);
         this.topPanel = (LinearLayout)this.findViewById(R.id.topPanel);
         this.bottomPanel = (ConstraintLayout)this.findViewById(R.id.bottomPanel);
         this.waitingConstraintLayout = (ConstraintLayout)this.findViewById(R.id.waitingConstraintLayout);
         // Each ControlClickListener code selects which action a tap runs, so the codes must stay
         // in step with that class.
         this.waitingConstraintLayout.setOnClickListener(new ControlClickListener(this, 11));
         this.flashFrameLayout = (FrameLayout)this.findViewById(R.id.flashFrameLayout);
         this.bufferSurfaceView = (BufferSurfaceView)this.findViewById(R.id.bufferSurfaceView);
         this.bufferSurfaceView.setZOrderOnTop(false);
         this.bufferSurfaceView.setOnClickListener(new ControlClickListener(this, 13));
         this.sleepTimeTextView = (TextView)this.findViewById(R.id.sleepTimeTextView);
         this.lastNoiseTimeTextView = (TextView)this.findViewById(R.id.lastNoiseTimeTextView);
         this.soundLevelMeter = (SoundLevelView)this.findViewById(R.id.soundLevelMeter);
         ((ImageButton)this.findViewById(R.id.closeButton)).setOnClickListener(new ControlClickListener(this, 14));
         this.audioOnEventProgress = (CircularProgressIndicator)this.findViewById(R.id.audioOnEventProgress);
         this.audioOnEventProgress.setVisibility(View.GONE);
         this.muteButton = (ImageButton)this.findViewById(R.id.muteButton);
         this.muteButton.setOnClickListener(new ControlClickListener(this, 3));
         // Must stay after soundLevelMeter and muteButton are bound, because updateVolumeButton
         // touches both.
         this.updateVolumeButton();
         this.micButton = (ImageButton)this.findViewById(R.id.micButton);
         this.micButton.setOnTouchListener(new PushToTalkTouchListener(this));
         this.updateMicButton();
         this.connectionTypeImageButton = (ImageButton)this.findViewById(R.id.connectionTypeImageButton);
         this.batteryImageButton = (ImageButton)this.findViewById(R.id.batteryImageButton);
         this.batteryLevelTextView = (TextView)this.findViewById(R.id.batteryLevelTextView);
         ((ImageButton)this.findViewById(R.id.eventsImageButton)).setOnClickListener(new ControlClickListener(this, 15));
         this.settingsImageButton = (ImageButton)this.findViewById(R.id.settingsImageButton);
         this.settingsImageButton.setOnClickListener(new ControlClickListener(this, 4));
         this.lightButton = (ImageButton)this.findViewById(R.id.lightButton);
         this.lightButton.setOnClickListener(new ControlClickListener(this, 5));
         this.lightFlashButton = (ImageButton)this.findViewById(R.id.lightFlashButton);
         this.lightFlashButton.setOnClickListener(new ControlClickListener(this, 16));
         this.lightScreenButton = (ImageButton)this.findViewById(R.id.lightScreenButton);
         this.lightScreenButton.setOnClickListener(new ControlClickListener(this, 6));
         this.nightVisionButton = (ImageButton)this.findViewById(R.id.nightVisionButton);
         this.nightVisionButton.setOnClickListener(new ControlClickListener(this, 0));
         this.playButton = (ImageButton)this.findViewById(R.id.playButton);
         this.playButton.setOnClickListener(new ControlClickListener(this, 1));
         this.playLullabyButton = (ImageButton)this.findViewById(R.id.playLullabyButton);
         this.playLullabyButton.setOnClickListener(new ControlClickListener(this, 7));
         this.playNoiseButton = (ImageButton)this.findViewById(R.id.playNoiseButton);
         this.playNoiseButton.setOnClickListener(new ControlClickListener(this, 8));
         this.keepScreenOnButton = (ImageButton)this.findViewById(R.id.keepScreenOnButton);
         this.keepScreenOnButton.setOnClickListener(new ControlClickListener(this, 2));
         this.purchaseButton = (ImageButton)this.findViewById(R.id.purchaseButton);
         this.imageQualityButton = (ImageButton)this.findViewById(R.id.imageQualityButton);
         this.imageQualityButton.setOnClickListener(new ControlClickListener(this, 9));
         this.voiceCommandsButton = (ImageButton)this.findViewById(R.id.voiceCommandsButton);
         this.statusTextView = (TextView)this.findViewById(R.id.statusTextView);
         this.screensaverFrameLayout = (FrameLayout)this.findViewById(R.id.screensaverFrameLayout);
         // screensaverVisible is still false here, so the screensaver starts out GONE.
         this.screensaverFrameLayout.setVisibility(this.screensaverVisible ? 0 : 8);
         this.screensaverFrameLayout.setOnClickListener(new ControlClickListener(this, 10));
         // The window flag is added only at creation, under the same condition that lights the
         // keep-screen-on icon.
         if (this.localConfig.flashOnNoise || this.localConfig.keepParentScreenOn) {
            this.getWindow().addFlags(128);
         }

         this.updateKeepScreenOnIcon();
         // The LiveData observer is tied to this activity's lifecycle, and the direct call binds
         // the current list immediately. setupVoiceCommands clears the list first, so a second
         // delivery of the same value does not duplicate buttons.
         VoiceCommandManager.getInstance().commands.observe(this, new ParentsDialogListener(this, 0));
         this.setupVoiceCommands((List)VoiceCommandManager.getInstance().commands.getValue());
         ConnectedDevice device = this.parentsMode.connectedDevice;
         // Start from the opposite state so the first update rebuilds the whole UI.
         this.hasDevice = device == null;
         this.updateDeviceState(device, false, false);
         this.parentsMode.stopAlarmSound();
         // The notification permission is requested only on API 33 and later, only when the stored
         // preference does not opt out, and only when the permission is not already granted (a
         // check result of 0 means granted).
         if (Build.VERSION.SDK_INT >= 33 && !Utils.getPreferences().getBoolean("do_not_ask_for_notification", false)) {
            if (ContextCompat.checkSelfPermission(BabyMonitorApp.getAppContext(), "android.permission.POST_NOTIFICATIONS") != 0) {
               this.notificationPermissionLauncher.launch(new String[]{"android.permission.POST_NOTIFICATIONS"});
            }
         }

      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      BabyMonitorLib.log(Log.DEBUG, "ParentsActivity", "onDestroy");
   }

   /**
    * Detaching the listener stops messages from reaching views while the screen is paused, and the
    * queued UI tasks and screensaver check are dropped.
    */
   @Override
   public final void onPause() {
      super.onPause();
      BabyMonitorLib.log(Log.DEBUG, "ParentsActivity", "onPause");
      this.parentsMode.messageListener = null;
      this.uiHandler.removeCallbacksAndMessages((Object)null);
      this.cancelScreensaverAnimation();
      this.screensaverFrameLayout.clearAnimation();
   }

   /**
    * Setting hasDevice to false and forcing the rebuild redraws the whole screen from the current
    * device, null included. The listener is registered only after that rebuild.
    */
   @Override
   public final void onResume() {
      super.onResume();
      BabyMonitorLib.log(Log.DEBUG, "ParentsActivity", "onResume");
      this.hasDevice = false;
      this.updateDeviceState(this.parentsMode.connectedDevice, true, false);
      this.parentsMode.messageListener = this;
      if (this.parentsMode.audioOutput != null) {
         // peakSample is reset to 0 on every resume.
         this.parentsMode.audioOutput.peakSample = 0;
      }

      // ParentsActivityTask with code 0 runs 100 ms after resuming.
      this.uiHandler.postDelayed(new ParentsActivityTask(this, 0), 100L);
      // Because the countdown is computed from the stored audioOnTime, a countdown started before
      // the pause resumes with its remaining time, or is cancelled if its 5000 ms window has
      // already passed.
      if (!this.localConfig.enableAudio) {
         this.startAudioEventCountdown();
      }

      // A non-zero error code left by parentsMode is shown again on each resume.
      if (this.parentsMode.errorCode != 0) {
         ConfirmDialogHelper.showErrorDialog(this, this.parentsMode.errorCode, new ParentsDialogListener(this, 2));
      }

   }

   /**
    * Routes the toolbar up action through the same confirmation as the back button.
    */
   @Override
   public final boolean onSupportNavigateUp() {
      this.onBackPressed();
      return true;
   }

   /**
    * Eight command slots bind list indices 0 to 7, and a shorter list leaves the remaining slots
    * with a null command. Example: with three commands, slots 0 to 2 get commands and slots 3 to 7
    * get null. The three playOwn slots pass isCommand false, so they are only hidden and never
    * added to voiceCommandButtons.
    */
   public final void setupVoiceCommands(List commandList) {
      this.voiceCommandPlaying = false;
      this.voiceCommandsButton.setImageResource(R.drawable.ic_action_play_dark);
      this.voiceCommandButtons.clear();
      this.setupVoiceCommand(commandList, 0, R.id.voiceCommand0Button, R.id.voiceCommand0TextView, true);
      this.setupVoiceCommand(commandList, 1, R.id.voiceCommand1Button, R.id.voiceCommand1TextView, true);
      this.setupVoiceCommand(commandList, 2, R.id.voiceCommand2Button, R.id.voiceCommand2TextView, true);
      this.setupVoiceCommand(commandList, 3, R.id.voiceCommand3Button, R.id.voiceCommand3TextView, true);
      this.setupVoiceCommand(commandList, 4, R.id.voiceCommand4Button, R.id.voiceCommand4TextView, true);
      this.setupVoiceCommand(commandList, 5, R.id.voiceCommand5Button, R.id.voiceCommand5TextView, true);
      this.setupVoiceCommand(commandList, 6, R.id.voiceCommand6Button, R.id.voiceCommand6TextView, true);
      this.setupVoiceCommand(commandList, 7, R.id.voiceCommand7Button, R.id.voiceCommand7TextView, true);
      this.setupVoiceCommand(commandList, 0, R.id.playOwn0Button, R.id.playOwn0TextView, false);
      this.setupVoiceCommand(commandList, 1, R.id.playOwn1Button, R.id.playOwn1TextView, false);
      this.setupVoiceCommand(commandList, 2, R.id.playOwn2Button, R.id.playOwn2TextView, false);
      this.voiceCommandsButton.setOnClickListener(new ControlClickListener(this, 12));
   }

   /**
    * The flash and screen sub-buttons fade only when animate is set, and each becomes INVISIBLE
    * (4) when closed. The main light icon is refreshed last so it reflects the new flashlightOn
    * value.
    */
   public final void setFlashlightState(boolean newFlashlightOn, boolean animate) {
      this.flashlightOn = newFlashlightOn;
      if (animate) {
         Animation lightFlashAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), this.flashlightOn ? R.anim.fade_in : R.anim.fade_out);
         Animation lightScreenAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), this.flashlightOn ? R.anim.fade_in : R.anim.fade_out);
         this.lightFlashButton.startAnimation(lightFlashAnimation);
         this.lightScreenButton.startAnimation(lightScreenAnimation);
      }

      this.lightFlashButton.setVisibility(this.flashlightOn ? 0 : 4);
      this.lightScreenButton.setVisibility(this.flashlightOn ? 0 : 4);
      this.updateLightButton();
   }

   /**
    * Besides the lullaby and noise sub-buttons, every voice-command button follows the same open
    * state and animation, and the main play icon is refreshed last.
    */
   public final void setLullabyState(boolean newLullabyPlaying, boolean animate) {
      this.lullabyPlaying = newLullabyPlaying;
      if (animate) {
         Animation playLullabyAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), this.lullabyPlaying ? R.anim.fade_in : R.anim.fade_out);
         Animation playNoiseAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), this.lullabyPlaying ? R.anim.fade_in : R.anim.fade_out);
         this.playLullabyButton.startAnimation(playLullabyAnimation);
         this.playNoiseButton.startAnimation(playNoiseAnimation);
      }

      this.playLullabyButton.setVisibility(this.lullabyPlaying ? 0 : 4);
      this.playNoiseButton.setVisibility(this.lullabyPlaying ? 0 : 4);

      for (VoiceCommandButton voiceCommandButton : this.voiceCommandButtons) {
         voiceCommandButton.updateVisibility(newLullabyPlaying, animate);
      }

      this.updateLullabyButton();
   }

   /**
    * Does nothing while the flash layer is already visible, so a burst of noise messages does not
    * restart the flash. Each pass lasts 50 ms and reverses direction; a repeat count of 4 gives
    * five passes (250 ms), while flashOnNoise repeats indefinitely. VisibilityAnimationListener
    * with code 0 receives the animation events.
    */
   public final void flashScreen() {
      if (this.flashFrameLayout.getVisibility() != 0) {
         this.flashFrameLayout.setVisibility(View.VISIBLE);
         Animation animation = new AlphaAnimation(0.0F, 1.0F);
         animation.setDuration(50L);
         animation.setStartOffset(0L);
         animation.setRepeatMode(2);
         animation.setRepeatCount(this.localConfig.flashOnNoise ? -1 : 4);
         animation.setAnimationListener(new VisibilityAnimationListener(this, 0));
         this.flashFrameLayout.startAnimation(animation);
      }

   }

   /**
    * Reached only through callSuperBackPressed, and it bypasses the confirmation in onBackPressed.
    */
   private void superBackPressed() {
      super.onBackPressed();
   }
}
