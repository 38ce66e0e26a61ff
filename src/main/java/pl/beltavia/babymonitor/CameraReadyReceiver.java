/*
 * Starts the camera preview on the BabyActivity held by the DialogResultHandler when the
 * camera-ready broadcast arrives.
 */
package pl.beltavia.babymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class CameraReadyReceiver extends BroadcastReceiver {
    public final DialogResultHandler target;

    public CameraReadyReceiver(DialogResultHandler handler) {
        this.target = handler;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Action strings are compared exactly; only the ready action leads to createPreview.
        if (intent.getAction().equals("ACTION_CAMERA_READY")) {
            this.target.getClass();
            BabyMonitorLib.log(Log.DEBUG, "BabyActivity", "onCameraReady");
            this.target.activity.createPreview();
        }
        if (intent.getAction().equals("ACTION_CAMERA_ERROR")) {
            this.target.getClass();
        }
    }
}
