package pl.beltavia.babymonitor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;

/**
 * Current configuration parameters of this device.
 */
class LocalConfig {

   private static final String TAG = "LocalConfig";

   String deviceName;
   int userId = -1;                 // ID of current user signed in
   int deviceId = -1;
   boolean enableAudio;             // is audio enabled?
   int defaultRole;
   int lastAppMode = 0;
   int currentAppMode = 0;
   String language;                 // user selected language, NULL if not set
   long premiumExpire = 0;
   long trialExpire = 0;            // end of trial period timestamp
   boolean trialSurveyUsed = false;
   boolean doNotDisturbDontAsk = false;     // is "don't ask" flag set for Do Not Disturb question
   boolean keepScreenOn = true;
   String notificationToken;        // notification token used to identify client to FCM service
   int testSoftTrialVariant = 0;
   int testSoftTrialParam = 900;
   int testSdHdVariant = 0;

   // The most recently sent Amplitude properties, kept to prevent sending the same event twice
   public String lastAmplitudeEventJson = null;

   public LocalConfig() {}

   /**
    * Send local configuration to Amplitude statistics service.
    * @param isChanged - if true, the properties are only remembered and not sent.
    */
   public void sendToAmplitude(boolean isChanged) {

      JSONObject properties = new JSONObject();

      try {
         properties.put("device_name", deviceName);
         properties.put("language", language);
         properties.put("default_role", defaultRole);
         properties.put("keep_screen_on", keepScreenOn);
         properties.put("enable_audio", enableAudio);
         properties.put("flash_on_noise", flashOnNoise);
         properties.put("audio_on_noise", audioOnNoise);
         properties.put("alarm_on_noise", alarmOnNoise);
         // Only whether any voice commands exist is reported; null and empty both give false.
         properties.put("voice_commands", voiceCommands != null && !voiceCommands.isEmpty());
      } catch (JSONException e) {
         // On failure, the partly filled object is still compared and possibly sent.
         e.printStackTrace();
         BabyMonitorLib.log(Log.ERROR, TAG, "sendToAmplitude: put properties exception: " + e);
      }

      // Check if this event was already sent
      String json = properties.toString();
      // JSONObject.put with a null value removes the key, so a null deviceName or language is
      // simply absent from the compared string. Identical snapshots are dropped whatever isChanged
      // is.
      if (lastAmplitudeEventJson != null && lastAmplitudeEventJson.equals(json)) {
         return;
      }
      // Stored before the isChanged check. A snapshot recorded with isChanged=true is therefore
      // never sent later unless some value changes first.
      lastAmplitudeEventJson = json;

      if (!isChanged) {
         Analytics.getInstance().logEvent("LOCAL_CONFIG", properties);
      }
   }

   public int getSoftTrialReminderMs() {
      // The parameter is in seconds. The default 900 gives 900000 ms. Values above 2147483
      // overflow int.
      return testSoftTrialParam*1000;
   }

   public boolean isPremium() {
      // Strictly greater, so premium is already over at exactly the expiry value. isPremiumOrTrial
      // and isTrialActive compare against the same source.
      return premiumExpire > Utils.now();
   }

   public boolean isPremiumOrTrial() {
      return isPremium() || trialExpire > Utils.now();
   }

   public boolean isSoftTrial(){
      // Soft trial is disabled
      return false;
   }

   public boolean isSdHdButtonVisible(boolean natSdHdCapable, boolean nativeAudioActive) {
      // Variant 1 shows the button only when the device is capable and native audio is off.
      // Variant 2 shows it whenever the device is capable. Any other variant never shows it.
      return (testSdHdVariant == 1 && natSdHdCapable && !nativeAudioActive)
         || (testSdHdVariant == 2 && natSdHdCapable);
   }

   public boolean isTrialActive() {
      // A trial counts as active only while premium is not, so an overlapping premium period hides
      // the trial.
      return !isPremium() && trialExpire > Utils.now();
   }

   /**
    * Return true if the notifications should notify about soft trial usage
    */
   public boolean isSoftTrialLockNotification() {
      return testSoftTrialVariant == 2;
   }

   /**
    * Return true if the message should be blocked. Without premium or trial, for soft trial
    * variant 2 only message type 0 is not blocked.
    */
   public boolean isSoftTrialMessageBlocked(int messageType) {
      return !isPremiumOrTrial() && testSoftTrialVariant == 2 && messageType != 0;
   }

   /**
    * Set true to flash on NOISE event
    */
   boolean flashOnNoise;
   /**
    * Set true to play a quiet tone on NOISE event
    */
   boolean audioOnNoise;

   /**
    * Set true to play the alarm tone on NOISE event
    */
   boolean alarmOnNoise;

   /**
    * Set true if this device is paired.
    */
   boolean paired;

   /**
    * Keep screen on for parent's phone
    */
   boolean keepParentScreenOn;

   String voiceCommands;
}
