/*
 * Applies a pushed device change to the shared paired-devices LiveData. Type 0 adds the device
 * when no entry has its deviceId, and any other type replaces the entry with the same deviceId.
 * Both paths do nothing when the user is not logged in, and otherwise end by passing the extras'
 * last_update value to checkTimestamp. Because MutableLiveData.setValue must run on the main
 * thread, this Runnable has to be posted there.
 */
package pl.beltavia.babymonitor;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceListUpdater implements Runnable {

    public final int type;
    public final PairedDevice device;
    public final Map<String, String> extras;

    public DeviceListUpdater(PairedDevice device, Map<String, String> extras, int type) {
        this.type = type;
        this.device = device;
        this.extras = extras;
    }

    @Override
    public void run() {

        switch (type) {
            case 0: {
                if (!BabyMonitorApp.isLoggedIn()) {
                    return;
                }

                PairedDevicesManager manager = PairedDevicesManager.getInstance();
                int deviceId = device.deviceId;
                androidx.lifecycle.MutableLiveData liveData = manager.devices;
                Iterator<PairedDevice> iterator = ((List<PairedDevice>) liveData.getValue()).iterator();
                boolean found = false;
                // Stops at the first entry with the same deviceId, leaving found true; an empty
                // list leaves found false.
                while (iterator.hasNext() && !(found = deviceId == iterator.next().deviceId)) {
                }
                List<PairedDevice> devices = (List<PairedDevice>) liveData.getValue();
                if (!found)
                devices.add(device);
                // The same list object is set again, so observers are notified even when nothing
                // was added.
                liveData.setValue(devices);
                PairedDevicesManager.getInstance().checkTimestamp(extras.get("last_update"));
                break;
            }
            default: {

                if (!BabyMonitorApp.isLoggedIn()) {
                    return;
                }

                androidx.lifecycle.MutableLiveData liveData =
                        PairedDevicesManager.getInstance().devices;
                List<PairedDevice> devices = (List<PairedDevice>) liveData.getValue();
                boolean found = false;
                for (int i = 0; i < devices.size(); i++) {
                    if (device.deviceId == devices.get(i).deviceId) {
                        devices.set(i, device);
                        liveData.setValue(devices);
                        found = true;
                        break;
                    }
                }

                // A device missing from the list is logged but not added, and the timestamp check
                // still runs.
                if (!found) {
                    BabyMonitorLib.log(Log.ERROR,"PairedDevices",
                            "Device " + device.deviceId + " does not exist on list!");
                }
                PairedDevicesManager.getInstance().checkTimestamp(extras.get("last_update"));
            }
        }
    }
}
