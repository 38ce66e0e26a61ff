package pl.beltavia.babymonitor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;

/**
 * Configuration of the baby device that the parents can change too. The native library keeps one
 * for this device and one for the connected baby, and raises message 2 when either changes.
 */
class SharedConfig {

   private static final String TAG = "SharedConfig";

   String babyName = "";            // never null; empty when the baby has no name
   boolean nightVision;
   int lightMode = 1;               // 1 off, 2 screen light, 3 torch
   boolean playLullaby;
   boolean playNoise;
   long playOwnLullaby;             // voice command id of the own lullaby played, 0 = none
   boolean noiseDetection = true;
   int audioSensitivity = 3;        // 1..5
   boolean babyCryOnly;
   boolean motionDetection;
   int motionSensitivity;           // -1 low, 0 medium, 1 high
   boolean videoRecording;
   int internalCameraId = 1;        // 1 camera "0", 2 camera "1"
   int cameraWidth = 640;           // camera size the baby asks for
   int cameraHeight = 480;

   // The most recently sent Amplitude properties, kept to prevent sending the same event twice
   public String lastAmplitudeEventJson = null;

   public SharedConfig() {}

   public SharedConfig getCopy() {
      SharedConfig copy = new SharedConfig();
      copy.babyName = babyName;
      copy.nightVision = nightVision;
      copy.lightMode = lightMode;
      copy.playLullaby = playLullaby;
      copy.playNoise = playNoise;
      copy.playOwnLullaby = playOwnLullaby;
      copy.noiseDetection = noiseDetection;
      copy.audioSensitivity = audioSensitivity;
      copy.babyCryOnly = babyCryOnly;
      copy.motionDetection = motionDetection;
      copy.motionSensitivity = motionSensitivity;
      copy.videoRecording = videoRecording;
      copy.internalCameraId = internalCameraId;
      copy.cameraWidth = cameraWidth;
      copy.cameraHeight = cameraHeight;
      return copy;
   }

   /**
    * Send shared configuration to Amplitude statistics service.
    * @param isChanged - if true, the properties are only remembered and not sent.
    * @param isParents - true when the parents changed the baby's configuration.
    */
   public void sendToAmplitude(boolean isChanged, boolean isParents) {
      JSONObject properties = new JSONObject();
      try {
         properties.put("night_vision", nightVision);
         properties.put("light_mode", lightMode);
         properties.put("noise_detection", noiseDetection);
         properties.put("audio_sensitivity", audioSensitivity);
         properties.put("baby_cry_only", babyCryOnly);
         properties.put("motion_detection", motionDetection);
         properties.put("motion_sensitivity", motionSensitivity);
         properties.put("video_recording", videoRecording);
         properties.put("parents", isParents);
      } catch (JSONException e) {
         BabyMonitorLib.log(Log.ERROR, TAG, "sendToAmplitude: put properties exception: " + e);
      }

      String json = properties.toString();
      if (lastAmplitudeEventJson != null && lastAmplitudeEventJson.equals(json)) {
         return;
      }
      lastAmplitudeEventJson = json;

      if (!isChanged) {
         Analytics.getInstance().logEvent("SHARED_CONFIG", properties);
      }
   }
}
