/*
 * Reacts to camera2 device lifecycle events for one InternalCamera2 owner. On open it stores a new
 * CaptureSessionCallback in the owner's shared capturePipeline field. Each teardown path
 * (disconnect, error, failed setup) goes through releaseDevice, which closes that pipeline before
 * the device itself.
 */
package pl.beltavia.babymonitor;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Log;

/**
 * Passes camera device events to InternalCamera2. The device is closed on disconnect, on an error
 * and when session setup fails.
 */
public final class CameraStateCallback extends CameraDevice.StateCallback {
    public static final int CAMERA_OPEN_ERROR = 0;
    public final InternalCamera2 camera;
    public final String tag = getClass().getSimpleName();

    public CameraStateCallback(InternalCamera2 owner) {
        camera = owner;
    }

    /**
     * Closes and clears the owner's pipeline first, then the device. Because the field is set to
     * null, a second release finds no pipeline to close. A null device is skipped.
     */
    public void releaseDevice(CameraDevice cameraDevice) {
        if (camera.capturePipeline != null) {
            camera.capturePipeline.closeCamera();
            camera.capturePipeline = null;
        }
        if (cameraDevice != null)
            cameraDevice.close();
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        BabyMonitorLib.log(Log.DEBUG, tag, "onDisconnected: " + cameraDevice.getId());
        releaseDevice(cameraDevice);
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        BabyMonitorLib.log(Log.ERROR, tag, "onError: " + cameraDevice.getId() + ": " + error);
        Exception e = new Exception("camera device " + cameraDevice.getId() + " error " + error);
        // Reports code 2 here, unlike CAMERA_OPEN_ERROR (0), which is used when building the
        // session throws.
        InternalCamera2.logError(2, e);
        releaseDevice(cameraDevice);
    }

    @Override
    public void onOpened(final CameraDevice cameraDevice) {
        BabyMonitorLib.log(Log.DEBUG, tag, "onOpened: " + cameraDevice.getId());
        try {
            // The field is assigned only if the constructor returns. If it throws, capturePipeline
            // keeps whatever it held before, and releaseDevice then closes that.
            camera.capturePipeline = new CaptureSessionCallback(camera, cameraDevice);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
            InternalCamera2.logError(CAMERA_OPEN_ERROR, e);
            releaseDevice(cameraDevice);
        }
    }
}
