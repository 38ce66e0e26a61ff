/*
 * Receives Firebase Cloud Messaging pushes and token changes and turns them into local updates.
 * onMessageReceived reads the "type" key of the data payload and hands each case to a task that
 * FileUtils.runOnMainThread runs on the main thread, where the shared local config and the
 * paired-device LiveData are changed. The static helpers keep the notification token in
 * LocalConfig in step with the server, and they build or remove paired devices from push data.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Service used to handle message from Firebase server.
 */
public class MessagingService extends FirebaseMessagingService {

   /**
    * Last token reported by Firebase; null until one arrives, and compared against the token saved
    * in LocalConfig.
    */
   public static String fcmToken;

   /**
    * Send the notification token to the server if it has changed.
    */
   public static void updateNotificationToken() {
      LocalConfig config = BabyMonitorApp.getLocalConfig();
      // equals with a null saved token returns false, so the first token received is saved and
      // uploaded; a repeated identical token does nothing.
      if (fcmToken != null && !fcmToken.equals(config.notificationToken)) {
         config.notificationToken = fcmToken;
         // The notification token is not among the reported properties, so this reaches the
         // analytics service only if some other reported setting changed since the last send.
         config.sendToAmplitude(false);
         BabyMonitorLib.setLocalConfigNative(config);

         int deviceId = config.deviceId;
         String token = fcmToken;
         HashMap requestMap = BabyMonitorApi.pendingRequests;
         JSONObject body = new JSONObject();
         try {
            body.put("notification_token", token);
            // Example: deviceId 42 gives a PUT to /devices/42 with the body {"notification_token":
            // token}.
            BabyMonitorLib.requestApi("PUT", "/devices/" + deviceId, body.toString());
         } catch (JSONException e) {
            ErrorLog.logMessage(e, ErrorLog.startMessage(e, "updateNotificationToken: JSON error: "), Log.ERROR, "Api");
         }
      }
   }

   /**
    * Asks Firebase for this device's token; the reply is stored and uploaded by AppHub.g. Firebase
    * runs only where the app is configured for it (FirebaseApp initialized).
    */
   public static void fetchToken() {
      // FirebaseMessaging.getInstance() throws when no default FirebaseApp exists, so the list of
      // initialized apps is checked for emptiness first.
      if (FirebaseApp.getApps(BabyMonitorApp.getAppContext()).isEmpty()) {
         BabyMonitorLib.log(Log.ERROR, "MessagingService", "fetchToken: Firebase is not configured");
         return;
      }
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(app.media.AppHub.instanceA);
   }

   @Override
   public final void onMessageReceived(RemoteMessage remoteMessage) {

      // Log received message
      BabyMonitorLib.log(Log.DEBUG, "MessagingService", "onMessageReceived: notification: " + remoteMessage.getNotification());

      // Only String extras are kept, without the transport keys (google.*, gcm.*, from, ...).
      Map<String, String> dataMap = remoteMessage.getData();

      BabyMonitorLib.log(Log.DEBUG, "MessagingService", "onMessageReceived: data: " + dataMap);

      // Process the message depending on its type
      String messageType = (String) dataMap.getOrDefault("type", null);
      if (messageType != null) {

         BabyMonitorLib.log(Log.DEBUG, "MessagingService", "Message type: " + messageType);

         if (messageType.equals("premium")) {

            // User premium changed
            String dateStr = (String) dataMap.getOrDefault("premium_expire", null);
            if (dateStr == null) {
               BabyMonitorLib.log(Log.ERROR, "MessagingService", "premium_expire not set!");

            } else {

               // The second argument tells ServerMessageTask which case this is: 0 for premium, 1
               // for trial and 2 for a new token.
               FileUtils.runOnMainThread(new ServerMessageTask(dateStr, 0));
            }

         } else if (messageType.equals("unpair")) {

            String userIdStr = (String) dataMap.getOrDefault("user_id", null);
            // Stays 0 when user_id is missing or not a number; for example "abc" logs the
            // exception and keeps 0.
            int newUserId = 0;
            if (userIdStr != null) {
               try{
                  newUserId = Integer.parseInt(userIdStr);
               } catch (NumberFormatException exc) {
                  BabyMonitorLib.log(Log.ERROR, "MessagingService", "NumberFormatException: " + userIdStr);
               }
            }

            BabyMonitorLib.log(Log.DEBUG, "MessagingService", "Unpair and relogin to the new user ID: " + newUserId);

            // Unpairing changes the shared config, so like the other cases it is deferred to the
            // main thread.
            FileUtils.runOnMainThread(MessagingService::unpairAndRelogin);

         } else if (messageType.equals("noise")) {

         } else if (messageType.equals("motion")) {

         } else if (messageType.equals("trial")) {

            String dateStr = (String) dataMap.getOrDefault("trial_expire", null);
            if (dateStr == null) {
               BabyMonitorLib.log(Log.ERROR, "MessagingService", "trial_expire not set!");

            } else {
               FileUtils.runOnMainThread(new ServerMessageTask(dateStr, 1));
            }

         } else if (messageType.equals("device_paired")) {

            // Null only when device_id is missing or not an integer, and then no list update is
            // posted.
            PairedDevice pairedDevice = parsePairedDevice(dataMap);
            if (pairedDevice == null) {
               BabyMonitorLib.log(Log.ERROR, "MessagingService", messageType + " - failed to create paired device object");
               return;
            }
            // The last argument selects the action, 0 for a newly paired device and 1 for an
            // updated one; the raw map goes along too.
            FileUtils.runOnMainThread(new DeviceListUpdater(pairedDevice, dataMap, 0));

         } else if (messageType.equals("device_updated")) {

            PairedDevice pairedDevice = parsePairedDevice(dataMap);
            if (pairedDevice == null) {
               BabyMonitorLib.log(Log.ERROR, "MessagingService", messageType + " - failed to create paired device object");
               return;
            }
            FileUtils.runOnMainThread(new DeviceListUpdater(pairedDevice, dataMap, 1));

         } else if (messageType.equals("device_removed")) {

            try {
               String deviceIdStr = (String) dataMap.getOrDefault("device_id", null);
               // A missing id becomes "", which parseInt rejects with NumberFormatException, so
               // the catch below drops the message without posting anything.
               int deviceId = Integer.parseInt(deviceIdStr != null ? deviceIdStr : "");
               FileUtils.runOnMainThread(() -> removePairedDevice(deviceId, dataMap));

            } catch (NumberFormatException e) {
               BabyMonitorLib.log(Log.ERROR, "MessagingService", messageType + " - NumberFormatException");
            }
         } else if (messageType.equals("voice_commands")) {

            // Voice command lists are ignored while no user is signed in.
            if (!BabyMonitorApp.isLoggedIn()) {
               return;
            }

            String commandsJson = (String) dataMap.getOrDefault("list", null);
            if (commandsJson != null) {
               VoiceCommandManager.getInstance().loadCommands(commandsJson);
            }

         } else {

            BabyMonitorLib.log(Log.ERROR, "MessagingService", "Not supported message type: " + messageType);
         }
      }
   }

   @Override
   public final void onNewToken(String token) {
      BabyMonitorLib.log(Log.DEBUG, "MessagingService", "onNewToken");
      // The token is not stored here; it is handed to the main thread as ServerMessageTask case 2.
      FileUtils.runOnMainThread(new ServerMessageTask(token, 2));
   }

   @Override
   public final void onDeletedMessages() {
      BabyMonitorLib.log(Log.DEBUG, "MessagingService", "Message deleted");
   }

   /**
    * Try to parse PairedDevice object from the data map. Return null if the device ID
    * can't be parsed.
    */
   public static PairedDevice parsePairedDevice(Map<String, String> messageData) {
      PairedDevice pairedDevice;
      try {
         String deviceIdStr = (String) messageData.getOrDefault("device_id", null);
         // Missing ids are handled as in device_removed: "" makes parseInt throw and the method
         // returns null.
         int deviceId = Integer.parseInt(deviceIdStr != null ? deviceIdStr : "");

         String deviceName = (String) messageData.getOrDefault("device_name", null);

         String createDateStr = (String) messageData.getOrDefault("create_date", null);
         Date date = Utils.parseServerDate(createDateStr);
         // Missing or unparseable dates become 0 instead of failing the parse, while the name and
         // token may stay null.
         long createDate = date != null ? date.getTime() : 0;

         String updateDateStr = (String) messageData.getOrDefault("update_date", null);
         date = Utils.parseServerDate(updateDateStr);
         long updateDate = date != null ? date.getTime() : 0;

         String notificationToken = (String) messageData.getOrDefault("notification_token", null);

         int ownDeviceId = BabyMonitorApp.getLocalConfig().deviceId;

         pairedDevice = new PairedDevice(deviceId, deviceName, createDate, updateDate, notificationToken);

      } catch (NumberFormatException e) {
         BabyMonitorLib.log(Log.ERROR, "MessagingService", "Parsing error: " + e);
         return null;
      }
      return pairedDevice;
   }

   /**
    * Remove paired device with given ID from local list and update timestamp received with push notification.
    *
    * @param deviceId device ID
    */
   public static void removePairedDevice(int deviceId, Map<String, String> data) {

      // Returns before touching either the device list or its timestamp.
      if (!BabyMonitorApp.isLoggedIn()) {
         // User is not sign in - nothing to delete
         return;
      }

      // Remove device with the given ID from list if exists
      PairedDevicesManager manager = PairedDevicesManager.getInstance();
      androidx.lifecycle.MutableLiveData devices = manager.devices;
      List<PairedDevice> currentList = (List<PairedDevice>) devices.getValue();
      int i = 0;
      boolean found = false;
      // A linear scan that stops at the first match, so at most one entry is removed per message.
      for (; i < currentList.size(); i++) {
         if (deviceId == currentList.get(i).deviceId) {
            // Remove device from list
            currentList.remove(i);
            // Setting the same list instance again is what notifies the observers;
            // LiveData.setValue must run on the main thread, which is why the device_removed case
            // posts this method there.
            devices.setValue(currentList);
            found = true;
            break;
         }
      }

      if (!found) {
         // Even when the device is not found, the list timestamp is still updated from last_update
         // below.
         BabyMonitorLib.log(Log.ERROR, "PairedDevices", "Device " + deviceId + " does not exist on list!");
      }

      // Update the timestamp of the list
      manager.checkTimestamp(data.get("last_update"));
   }

   /** The server moved this device to another user: unpaired, it signs in again. */
   public static void unpairAndRelogin() {
      // Clears pairing, reports the config, pushes it to the native layer and then asks for a new
      // sign-in; paired is not a reported property, so the report goes out only if another setting
      // changed.
      LocalConfig config = BabyMonitorApp.getLocalConfig();
      config.paired = false;
      config.sendToAmplitude(false);
      BabyMonitorLib.setLocalConfigNative(config);
      BabyMonitorLib.reloginRequest();
   }
}
