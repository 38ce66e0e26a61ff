/*
 * Watches camera availability and opens the monitored camera once it is free. onCameraAvailable
 * opens the camera when the event is for our camera ID or when openPending is set.
 * onCameraUnavailable sets openPending only when some other camera became unavailable. Each open
 * attempt creates a fresh CameraStateCallback and keeps it in openCallback. A permission, access
 * or argument failure is logged with its own error code instead of being thrown.
 */
package pl.beltavia.babymonitor;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;

public final class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
    public final InternalCamera2 camera;
    public CameraStateCallback openCallback;
    /**
     * Set when a camera other than ours reports unavailable, and cleared when ours does; while
     * set, the next onCameraAvailable opens our camera whatever ID it carries.
     */
    public boolean openPending;
    public final String logTag;

    public CameraAvailabilityCallback(InternalCamera2 camera) {
        this.camera = camera;
        this.logTag = CameraAvailabilityCallback.class.getSimpleName();
        this.openPending = false;
    }

    @Override
    public final void onCameraAvailable(String cameraId) {
        StringBuilder sb = new StringBuilder();
        sb.append("onCameraAvailable: ");
        sb.append(cameraId);
        sb.append(" - ours? ");
        sb.append(this.camera.cameraId.equals(cameraId));
        sb.append(" (");
        sb.append(this.camera.cameraId);
        sb.append(")");
        String message = sb.toString();
        BabyMonitorLib.log(Log.DEBUG, this.logTag, message);
        // Ignore the event when it names another camera and no open is pending; e.g. ours is "0",
        // event "1", openPending false, so it returns here.
        if ((!this.camera.cameraId.equals(cameraId)) && (!this.openPending)) {
            return;
        }
        // Cleared before the attempt, so a later event for another camera does not start a second
        // open.
        this.openPending = false;
        try {
            BabyMonitorLib.log(Log.DEBUG, this.logTag, "onCameraAvailable: opening camera...");
            // A denied permission is thrown as IllegalAccessException so it takes the same log
            // path as other failures, with error code 1.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this.camera.context, android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                this.openCallback = new CameraStateCallback(this.camera);
                ((CameraManager) this.camera.context.getSystemService(android.content.Context.CAMERA_SERVICE)).openCamera(this.camera.cameraId, this.openCallback, null);
                BabyMonitorLib.log(Log.DEBUG, this.logTag, "onCameraAvailable: submitted request to open camera " + this.camera.cameraId);
                return;
            }
            throw new IllegalAccessException("No camera permission granted");
        } catch (IllegalAccessException illegalAccessException) {
            BabyMonitorLib.log(Log.DEBUG, this.logTag, "onCameraAvailable: IllegalAccessException: no camera permission?");
            InternalCamera2.logError(1, illegalAccessException);
        } catch (CameraAccessException cameraAccessException) {
            BabyMonitorLib.log(Log.DEBUG, this.logTag, "onCameraAvailable: CameraAccessException: camera in use?");
            InternalCamera2.logError(0, cameraAccessException);
        } catch (IllegalArgumentException illegalArgumentException) {
            BabyMonitorLib.log(Log.DEBUG, this.logTag, "onCameraAvailable: IllegalArgumentException: unknown camera ID?");
            InternalCamera2.logError(5, illegalArgumentException);
        }
    }

    @Override
    public final void onCameraUnavailable(String cameraId) {
        StringBuilder sb = new StringBuilder();
        sb.append("onCameraUnavailable: ");
        sb.append(cameraId);
        sb.append(" - ours? ");
        sb.append(this.camera.cameraId.equals(cameraId));
        String message = sb.toString();
        BabyMonitorLib.log(Log.DEBUG, this.logTag, message);
        // True only when the unavailable camera is not ours; e.g. ours "0", event "1" gives true,
        // event "0" gives false.
        this.openPending = this.camera.cameraId.equals(cameraId) ^ true;
        if (this.camera.cameraId.equals(cameraId)) {
            return;
        }
    }
}
