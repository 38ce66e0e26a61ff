/*
 * Builds a Camera2 capture session that feeds frames to a YUV ImageReader and, when the owner has
 * a texture view, to a preview surface. The constructor prepares the surfaces, starts three
 * handler threads and asks the device for a session. The framework then calls onConfigured on the
 * session thread. onConfigured stores the session on the owner, builds the request and starts it
 * repeating. It then attaches the frame listener, sets owner.running and broadcasts
 * ACTION_CAMERA_READY. closeCamera is the shared teardown behind every failure path and onClosed.
 * It clears owner.running, captureSession, surface and surfaceTexture, so the owner sees the
 * camera as stopped.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraDevice cameraDevice;
    public final ImageReader imageReader;
    public final String tag;
    public final HandlerThread imageThread;
    public final HandlerThread captureThread;
    public final HandlerThread sessionThread;
    public final InternalCamera2 owner;
    /**
     * Created in onConfigured and null until then; startRepeatingRequest refuses to run while it
     * is null.
     */
    public CaptureRequest.Builder previewRequestBuilder;

    public CaptureSessionCallback(final InternalCamera2 owner, final CameraDevice cameraDevice) throws CameraAccessException {
        super();

        this.tag = CaptureSessionCallback.class.getSimpleName();
        // The image and capture threads get priority -8, which on Android's process priority scale
        // ranks above the default 0 given to the session thread.
        this.imageThread = new HandlerThread("Image producer callback thread", -8);
        this.captureThread = new HandlerThread("Capture request callback thread", -8);
        this.sessionThread = new HandlerThread("Capture session callback thread", 0);
        this.owner = owner;
        this.cameraDevice = cameraDevice;

        // Without a texture view the owner's surface is cleared, so only the ImageReader receives
        // frames. If the view exists but has no SurfaceTexture yet, owner.surface is left
        // unchanged.
        if (owner.textureView != null) {
            final SurfaceTexture texture = owner.textureView.getSurfaceTexture();

            BabyMonitorLib.log(Log.DEBUG, this.tag, "Default buffer size (frameSize): " + owner.previewSize.getWidth() + " x " + owner.previewSize.getHeight());

            if (texture != null) {
                // The preview buffer takes previewSize, the same size the ImageReader is given
                // below.
                texture.setDefaultBufferSize(owner.previewSize.getWidth(), owner.previewSize.getHeight());

                owner.surface = new Surface(texture);
            }
        }
        else {
            owner.surface = null;
        }

        // YUV_420_888 is the only format ImageAvailableListener processes. At most 5 images can be
        // held at once; acquiring beyond that throws IllegalStateException, which the listener
        // catches.
        this.imageReader = ImageReader.newInstance(owner.previewSize.getWidth(), owner.previewSize.getHeight(), ImageFormat.YUV_420_888, 5);

        this.sessionThread.start();
        this.captureThread.start();
        this.imageThread.start();

        // getLooper blocks until each started thread has prepared its looper, so the Handlers
        // built from these threads later always get a live looper.
        this.sessionThread.getLooper();
        this.captureThread.getLooper();
        this.imageThread.getLooper();

        final List<Surface> surfaces = new ArrayList();

        // The reader surface is always a target; the preview surface is added only when one was
        // made above.
        surfaces.add(this.imageReader.getSurface());

        if (owner.surface != null) {
            surfaces.add(owner.surface);
        }

        // Session state callbacks arrive on sessionThread, not on the caller's thread. If the
        // session can't be created, the reader and the threads are closed before the throw.
        try {
            cameraDevice.createCaptureSession(surfaces, this, new Handler(this.sessionThread.getLooper()));
        } catch (CameraAccessException | RuntimeException e) {
            closeCamera();
            throw e;
        }

        BabyMonitorLib.log(Log.DEBUG, this.tag, "ImageReader: " + this.imageReader.getWidth() + " x " + this.imageReader.getHeight());
    }

    /**
     * Releases, in order, the session, the camera device, the reader, the three threads and the
     * owner's surface texture. Failures closing the session or the device are printed and ignored,
     * so the remaining resources are still released. It can run twice for one session, once from a
     * failure path and again from onClosed.
     */
    public final void closeCamera() {
        this.owner.running = false;

        if (this.owner.captureSession != null) {
            try {
                final CameraCaptureSession session = this.owner.captureSession;
                // Cleared first: the session's onClosed comes back here.
                this.owner.captureSession = null;
                session.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            this.cameraDevice.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // quitSafely lets messages already due run before each looper stops.
        this.imageReader.close();
        this.imageThread.quitSafely();
        this.captureThread.quitSafely();
        this.sessionThread.quitSafely();

        // The owner's surfaceTexture is released if set; both it and surface are then cleared, so
        // a later setup starts from null.
        if (this.owner.surfaceTexture != null) {
            this.owner.surfaceTexture.release();
        }

        this.owner.surfaceTexture = null;
        this.owner.surface = null;
    }

    /**
     * Puts autofocus, scene and flash settings on the shared builder and starts, or replaces, the
     * session's repeating request. It returns true on success. It returns false with only a log
     * line if onConfigured has not yet built the builder or the session is gone. On a camera
     * access or state error it closes the whole camera and returns false.
     */
    public final boolean startRepeatingRequest() {
        if (this.previewRequestBuilder != null && this.owner.captureSession != null) {
            try {
                // Value 4 is Camera2's continuous-picture autofocus mode.
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);

                // Owner mode 2 moves control into scene mode with scene 16; other modes leave
                // CONTROL_MODE at the template default.
                if (this.owner.mode == 2) {
                    this.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                    this.previewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, 16);
                }

                if (this.owner.flashAvailable) {
                    int flashMode;

                    // Flash mode 2 is Camera2's torch, lit for every frame, and 0 is off; devices
                    // without a flash get no FLASH_MODE key at all.
                    if (this.owner.flashlightOn) {
                        flashMode = 2;
                    }
                    else {
                        flashMode = 0;
                    }

                    this.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
                }

                // setRepeatingRequest replaces any request already repeating, so calling this
                // method again applies changed flashlight or mode settings to the running preview.
                this.owner.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), null, new Handler(this.captureThread.getLooper()));

                return true;
            }
            catch (CameraAccessException | IllegalStateException e) {
                e.printStackTrace();
                InternalCamera2.logError(3, new Exception("onConfigureFailed(), session " + this.owner.captureSession));

                closeCamera();

                return false;
            }
        }
        else {
            BabyMonitorLib.log(Log.ERROR, this.tag, "setRepeatingRequest: request or session not prepared!");
            return false;
        }
    }

    @Override
    public final void onClosed(final CameraCaptureSession session) {
        BabyMonitorLib.log(Log.ERROR, this.tag, "session callback onClosed() " + session);
        // A close started by closeCamera also lands here, but owner.captureSession is already null
        // by then, so the second pass skips the session step.
        closeCamera();
    }

    @Override
    public final void onConfigureFailed(final CameraCaptureSession session) {
        BabyMonitorLib.log(Log.ERROR, this.tag, "session callback onConfigureFailed() " + session);
        InternalCamera2.logError(Log.DEBUG, new Exception("onConfigureFailed(), session " + session));
        closeCamera();
    }

    @Override
    public final void onConfigured(final CameraCaptureSession session) {
        // Stored first so that startRepeatingRequest's session check passes and closeCamera can
        // close this session if a later step fails.
        this.owner.captureSession = session;

        try {
            // Template 3 is Camera2's record template.
            this.previewRequestBuilder = this.cameraDevice.createCaptureRequest(3);
        }
        catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            InternalCamera2.logError(3, new Exception("onConfigureFailed(), session " + this.owner.captureSession));
            closeCamera();
            return;
        }

        this.previewRequestBuilder.addTarget(this.imageReader.getSurface());

        if (this.owner.surface != null) {
            this.previewRequestBuilder.addTarget(this.owner.surface);
        }

        // The frame listener, the running flag and the ready broadcast follow only a successful
        // start. On failure closeCamera has already run and none of them happen.
        if (this.startRepeatingRequest()) {
            this.imageReader.setOnImageAvailableListener(new ImageAvailableListener(this.owner), new Handler(this.imageThread.getLooper()));
            BabyMonitorLib.log(Log.DEBUG, this.tag, "Session configured: " + this.owner.captureSession);

            this.owner.running = true;

            final Context context = this.owner.context.getApplicationContext();
            final Intent intent = new Intent();

            intent.setAction("ACTION_CAMERA_READY");
            // Setting the package limits delivery of the broadcast to receivers in this app.
            intent.setPackage(context.getPackageName());

            context.sendBroadcast(intent);
        }
    }
}
