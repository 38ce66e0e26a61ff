/*
 * Opens and describes one built-in camera through the Camera2 API. open() maps internal id 1 or 2
 * to a system camera id, reads its characteristics, picks the YUV_420_888 output size closest to
 * the request and registers an availability callback on a private handler thread. That callback
 * owns the device callback that release() later uses to close the device. The flashlight and
 * recording listener fields are set from outside and picked up by the capture pipeline and the
 * recording path. open() must run before getDisplayOrientation(), which relies on lensFacing and
 * sensorOrientation.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.Arrays;

public final class InternalCamera2 {

	private static final String TAG = "InternalCamera2";

	public boolean flashAvailable;

	public int lensFacing;
	public int sensorOrientation;
	public int internalCameraId;
	public int state;
	public int hardwareLevel;
	public int requestedWidth;
	public int requestedHeight;

	public CameraAvailabilityCallback availabilityCallback;
	public final HandlerThread handlerThread;
	public final Context context;
	public Size previewSize;
	public String cameraId;
	public TextureView textureView;
	public SurfaceTexture surfaceTexture;
	public Surface surface;
	public CameraCaptureSession captureSession;

	public long clockOffset = 0;

	/**
	 * The handler thread starts here and is not stopped in release(), so one instance can be
	 * opened again after release.
	 */
	public InternalCamera2(Context context) {
		this.context = context;
		handlerThread = new HandlerThread("Camera2 main thread");
		handlerThread.start();
	}

	/**
	 * Turns a numeric failure state into a labelled error log line; codes 0, 1, 2, 3 and 5 have
	 * names, and every other code, including 4, is logged with its number.
	 */
	public static void logError(int state, Exception e) {
		e.printStackTrace();
		String message = e.getMessage();
		switch (state) {
			case 1:
				BabyMonitorLib.log(Log.ERROR, TAG, "NO_CAMERA_PERMISSION: " + message);
				break;

			case 0:
				BabyMonitorLib.log(Log.ERROR, TAG, "CAMERA_ACCESS_EXCEPTION: " + message);
				break;

			case 2:
				BabyMonitorLib.log(Log.ERROR, TAG, "CAMERA_STATE_ERROR: " + message);
				break;

			case 3:
				BabyMonitorLib.log(Log.ERROR, TAG, "CAPTURE_SESSION_CONFIGURE_FAILED: " + message);
				break;

			case 5:
				BabyMonitorLib.log(Log.ERROR, TAG, "UNKNOWN_CAMERA_EXCEPTION: " + message);
				break;

			default:
				BabyMonitorLib.log(Log.ERROR, TAG, "UNKNOWN ERROR " + state + ": " + message);
				break;
		}
	}

	/**
	 * getRotation() returns 0 to 3, so degrees is 0, 90, 180 or 270. With sensorOrientation 270
	 * and rotation 1, a front lens gives (270 + 90) % 360 = 0 and a back lens gives (270 - 90 +
	 * 360) % 360 = 180. Adding 360 keeps the back-lens result from going negative.
	 */
	public int getDisplayOrientation() {
		final int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT)
			return (sensorOrientation + degrees) % 360;
		else
			return (sensorOrientation - degrees + 360) % 360;
	}

	public int mode;

	/**
	 * Returns 0 on success. It returns 1 for an unknown internal id, 2 when the camera list fails
	 * or lacks the id, 3 when characteristics fail, 4 without YUV_420_888 output and 5 with no
	 * sizes for that format. requestedWidth and requestedHeight keep the caller's values even when
	 * the legacy rule below halves the working size.
	 */
	public int open(final int internalCameraId, int width, int height, int mode) {
		this.internalCameraId = internalCameraId;
		requestedWidth = width;
		requestedHeight = height;
		this.mode = mode;
		BabyMonitorLib.log(Log.DEBUG, TAG, "open " + internalCameraId + ", " + requestedWidth + " x " + requestedHeight);

		final CameraManager manager;

		// Only internal ids 1 and 2 are accepted, and they map to system camera ids "0" and "1".
		switch (internalCameraId) {
			case 1:
				cameraId = "0";
				break;

			case 2:
				cameraId = "1";
				break;

			default:
				BabyMonitorLib.log(Log.ERROR, TAG, "Unknown internal camera ID: " + internalCameraId);
				return 1;
		}

		manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		final String[] cameraIdList;

		try {
			cameraIdList = manager.getCameraIdList();

		} catch (CameraAccessException e) {
			BabyMonitorLib.log(Log.DEBUG, TAG, "getCameraIdList exception: " + e.getMessage());
			return 2;
		}

		BabyMonitorLib.log(Log.DEBUG, TAG, "Cameras: " + Arrays.asList(cameraIdList).toString());

		if (!Arrays.asList(cameraIdList).contains(cameraId)) {
			BabyMonitorLib.log(Log.DEBUG, TAG, "Camera " + cameraId + " is not on the camera list");
			return 2;
		}

		final CameraCharacteristics characteristics;
		try {
			characteristics = manager.getCameraCharacteristics(cameraId);

		} catch (CameraAccessException e) {
			BabyMonitorLib.log(Log.DEBUG, TAG, "getCameraCharacteristics exception: " + e.getMessage());
			return 3;
		}

		hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
		String level;
		switch (hardwareLevel) {
			case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
				level = "LIMITED";
				break;

			case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
				level = "FULL";
				break;

			case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
				level = "LEVEL_3";
				break;

			case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
				level = "LEGACY";
				break;

			case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
				level = "EXTERNAL";
				break;

			default:
				level = "?";
				break;
		}

		BabyMonitorLib.log(Log.DEBUG, TAG, "Hardware support level: " + level + " (" + hardwareLevel + ")");

		BabyMonitorLib.log(Log.DEBUG, TAG, "Available scene modes: " + Arrays.toString(characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)));
		BabyMonitorLib.log(Log.DEBUG, TAG, "Available AF modes: " + Arrays.toString(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)));

		flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
		BabyMonitorLib.log(Log.DEBUG, TAG, "Flashlight available: " + flashAvailable);

		final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

		// For internal camera with low hardware level check if the resolution is not too big for legacy camera
		if (mode != 2 && hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY && width > 512) {
			width /= 2;
			height /= 2;
			BabyMonitorLib.log(Log.DEBUG, TAG, "Legacy level - decreased requested resolution to " + width + "x " + height);
		}

		boolean yuvSupported = false;
		for (int format : map.getOutputFormats())
			if (format == ImageFormat.YUV_420_888) {
				yuvSupported = true;
				break;
			}

		if (!yuvSupported) {
			BabyMonitorLib.log(Log.ERROR, TAG, "Format " + ImageFormat.YUV_420_888 + " not supported");
			return 4;
		}

		final Size[] supported = map.getOutputSizes(ImageFormat.YUV_420_888);

		if (supported == null || supported.length == 0) {
			BabyMonitorLib.log(Log.ERROR, TAG, "No output size for format " + ImageFormat.YUV_420_888);
			return 5;
		}

		// Example of the score below, for a 640 x 360 request (ratio 1.778, area 230400): for 640
		// x 480, ratioDiff = 1.444 and sizeDiff = 0.768, so diff is about 2.086 * 0.590 = 1.23. An
		// exact 640 x 360 scores 0.
		previewSize = new Size(width, height);
		double ratioReq = width / (double) height;
		int requestedArea = width * height;
		double bestDiff = -1;
		Size bestFit = null;
		boolean supportedSize = false;

		for (Size candidate : supported) {
			final int area = candidate.getWidth() * candidate.getHeight();
			final double ratioCur = candidate.getWidth() / (double) candidate.getHeight();
			// Penalty grows with the square of both the aspect ratio and the area difference
			final double ratioDiff = 1 + Math.abs(ratioCur - ratioReq);
			final double sizeDiff = Math.abs(area - requestedArea) / 100000.0;
			// Because the product is zero whenever the area matches exactly, a 480 x 480 candidate
			// also scores 0 against 640 x 360 despite its different ratio.
			final double diff = ratioDiff * ratioDiff * sizeDiff * sizeDiff;
			// The strict comparison keeps the earliest of equally scored candidates.
			if (bestFit == null || bestDiff > diff) {
				bestDiff = diff;
				bestFit = candidate;
			}
			BabyMonitorLib.log(Log.DEBUG, TAG, "Supported size: " + candidate.getWidth() + " x " + candidate.getHeight() + " - " + ratioCur + ", diff: " + diff);

			// An exact size match keeps the requested size, whatever bestFit turned out to be.
			if (candidate.equals(previewSize)) {
				BabyMonitorLib.log(Log.DEBUG, TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^");
				supportedSize = true;
			}
		}

		if (!supportedSize) {
			previewSize = bestFit;
			BabyMonitorLib.log(Log.ERROR, TAG, "Size " + width + " x " + height + " not supported! Choosed " + previewSize.getWidth() + " x " + previewSize.getHeight());
		}

		final Range<Integer>[] fpsSupported;
		fpsSupported = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
		// FPS ranges are only logged; none is chosen here.
		for (Range fps : fpsSupported) {
			BabyMonitorLib.log(Log.DEBUG, TAG, "Supported FPS range: " + fps.getLower() + " - " + fps.getUpper());
		}

		// Lens facing and sensor orientation are stored for getDisplayOrientation().
		lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
		sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		availabilityCallback = new CameraAvailabilityCallback(this);
		// Availability events arrive on the private handler thread, not on the caller's thread.
		manager.registerAvailabilityCallback(availabilityCallback, new Handler(handlerThread.getLooper()));

		return 0;
	}

	///////////////////////////////////////// RELEASE

	public boolean running = false;

	/**
	 * Clears running first, then unregisters the availability callback and closes the device
	 * through the callback's device callback, if one exists. The surface texture is released last,
	 * and the field is nulled so a second call does nothing to it.
	 */
	public void release() {
		running = false;
		BabyMonitorLib.log(Log.DEBUG, TAG, "release");

		final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		final CameraAvailabilityCallback callback = availabilityCallback;
		if (callback != null) {
			manager.unregisterAvailabilityCallback(availabilityCallback);
			BabyMonitorLib.log(Log.DEBUG, callback.logTag, "destroy");
			final CameraStateCallback deviceCallback = callback.openCallback;
			if (deviceCallback != null)
				deviceCallback.releaseDevice(null);
		}

		if (surfaceTexture != null)
			surfaceTexture.release();
		surfaceTexture = null;
	}

	/////////////////////////

	public boolean flashlightOn = false;
	public CaptureSessionCallback capturePipeline;

	/**
	 * The flag is stored before the repeating request restarts, so an active capture session can
	 * rebuild its request with the new flash state. On API 23 and above it also sets torch mode on
	 * the first listed camera that has a flash and faces front or back; an access or argument
	 * error is only logged.
	 */
	public void setFlashlight(final Context context, final boolean on) {
		BabyMonitorLib.log(Log.DEBUG, TAG, "setCameraFlashlight: " + on);
		flashlightOn = on;

		if (capturePipeline != null) {
			capturePipeline.startRepeatingRequest();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String flashCamera = null;
			for (final String id : manager.getCameraIdList()) {
				final CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
				final int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

				if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
						&& (lensFacing == CameraCharacteristics.LENS_FACING_FRONT || lensFacing == CameraCharacteristics.LENS_FACING_BACK) ) {
					flashCamera = id;
					break;
				}
			}

			if (flashCamera != null) {
				manager.setTorchMode(flashCamera, on);
			}
			else
				BabyMonitorLib.log(Log.ERROR, TAG, "setCameraFlashlight: no camera with flash");

		} catch (CameraAccessException | IllegalArgumentException e) {
			e.printStackTrace();
			BabyMonitorLib.log(Log.ERROR, TAG, "setCameraFlashlight: exception: " + e);
		}
	}

	///////////////////////////////////////////// RECORD

	public final Object lock = new Object();
	public MediaWriter recordingListener;

	public void startRecording(final MediaWriter listener) {
		BabyMonitorLib.log(Log.DEBUG, TAG, "startRecording");
		synchronized (lock) {
			recordingListener = listener;
		}
	}

	public void stopRecording() {
		BabyMonitorLib.log(Log.DEBUG, TAG, "stopRecording");
		synchronized (lock) {
			recordingListener = null;
		}
	}

}
