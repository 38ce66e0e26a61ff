/*
 * Process-wide holder of the user's paired devices, kept as LiveData and created lazily by
 * getInstance. checkTimestamp compares a server timestamp with the newest updateDate in the list
 * and fetches /devices again when they differ. requestUserPairedDevices fetches without that
 * check. Both skip the GET while requestInProgress is set, and hand the reply to
 * ServerReplyCallback kind 3. getNotificationTokens reads the current list to collect push tokens
 * of the other devices.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PairedDevicesManager {
  public static PairedDevicesManager instance;
  public final androidx.lifecycle.MutableLiveData devices;
  /**
   * Set when a /devices GET is sent. While it is true, further fetch attempts only log a warning.
   */
  public boolean requestInProgress;

  public PairedDevicesManager() {
    devices = new androidx.lifecycle.MutableLiveData();
    requestInProgress = false;
    // The list starts empty rather than null, so the loops below see zero devices before any reply
    // arrives.
    devices.setValue(new ArrayList<>());
  }

  /**
   * Created on the first call; later calls return the same instance.
   */
  public static PairedDevicesManager getInstance() {
    if (instance == null) {
      instance = new PairedDevicesManager();
    }
    return instance;
  }

  public final void checkTimestamp(String timestamp) {
    if (timestamp == null) {
      BabyMonitorLib.log(Log.ERROR, "PairedDevices", "No timestamp!");
      return;
    }
    Date date = Utils.parseServerDate(timestamp);
    if (date == null) {
      BabyMonitorLib.log(Log.ERROR, "PairedDevices", "Cannot parse timestamp: " + timestamp);
      return;
    }
    long parsedTime = date.getTime();
    // Starting from 0, an empty list gives 0, which matches no parsed time except the epoch, so an
    // empty list triggers a fetch. Example: updateDates 1000 and 2500 give 2500. A server time of
    // 2500 passes, while 3000 or 2000 both trigger a fetch, because only equality counts.
    long maxUpdateTime = 0;
    List<PairedDevice> deviceList = (List<PairedDevice>) devices.getValue();
    for (PairedDevice device : deviceList) {
      if (device.updateDate > maxUpdateTime) {
        maxUpdateTime = device.updateDate;
      }
    }
    // ask for new data if the timestamps do not match
    if (maxUpdateTime == parsedTime) {
      BabyMonitorLib.log(Log.DEBUG, "PairedDevices", "Timestamp OK: " + timestamp);
    } else {
      BabyMonitorLib.log(Log.ERROR, "PairedDevices", "Timestamp differs: " + timestamp + " - " + maxUpdateTime);
      if (requestInProgress) {
        BabyMonitorLib.log(Log.WARN, "PairedDevices", "requestUserPairedDevices: request in progress");
      } else {
        requestInProgress = true;
        int requestId = BabyMonitorLib.requestApi("GET", "/devices", null);
        BabyMonitorApi.registerRequest(requestId, new ServerReplyCallback(3, this));
      }
    }
  }

  /**
   * Asks the server for the user's devices; the reply replaces the list (ServerReplyCallback kind 3).
   */
  public final void requestUserPairedDevices() {
    if (requestInProgress) {
      BabyMonitorLib.log(Log.WARN, "PairedDevices", "requestUserPairedDevices: request in progress");
      return;
    }
    requestInProgress = true;
    int requestId = BabyMonitorLib.requestApi("GET", "/devices", null);
    BabyMonitorApi.registerRequest(requestId, new ServerReplyCallback(3, this));
  }

  public final ArrayList getNotificationTokens() {
    ArrayList tokens = new ArrayList();
    int currentDeviceId = BabyMonitorApp.getLocalConfig().deviceId;
    List<PairedDevice> deviceList = (List<PairedDevice>) devices.getValue();
    for (PairedDevice device : deviceList) {
      // Skips null or empty tokens and the entry whose deviceId equals this device's own id.
      if (device.notificationToken != null && !device.notificationToken.isEmpty() && currentDeviceId != device.deviceId) {
        tokens.add(device.notificationToken);
      }
    }
    return tokens;
  }

  /**
   * Replaces the whole list. The size is logged, so deviceList must not be null, and
   * LiveData.setValue must be called on the main thread.
   */
  public final void setDevices(ArrayList deviceList) {
    devices.setValue(deviceList);
    BabyMonitorLib.log(Log.DEBUG, "PairedDevices", "Set list of paired devices: " + deviceList.size());
  }
}
