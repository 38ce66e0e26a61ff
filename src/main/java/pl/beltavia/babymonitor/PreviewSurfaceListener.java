/*
 * Ties BabyActivity's preview TextureView to InternalCamera2. When the surface appears, the camera
 * is released and reopened with the view attached, using its stored ID, size and mode. When the
 * surface is destroyed, the camera is released, the view is detached, and the camera is reopened
 * only if it had been running. A size change only recomputes the display transform for the new
 * dimensions.
 */
package pl.beltavia.babymonitor;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    public final BabyActivity activity;

    public PreviewSurfaceListener(BabyActivity babyActivity) {
        this.activity = babyActivity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        BabyMonitorLib.log(Log.DEBUG, "BabyActivity", "onSurfaceTextureAvailable " + width + " x " + height);
        // The transform is computed from the surface's new size before the camera is touched.
        BabyActivity.configureTransform(this.activity, width, height);
        InternalCamera2 camera = this.activity.internalCamera;
        AutoFitTextureView view = this.activity.previewTexture;
        camera.getClass();
        BabyMonitorLib.log(Log.DEBUG, "InternalCamera2", "addPreview");
        // Release comes before the view is swapped in. The reopen uses the stored ID, size and
        // mode, so only the preview target changes.
        camera.release();
        camera.textureView = view;
        BabyMonitorLib.log(Log.DEBUG, "InternalCamera2", "reopen");
        camera.open(camera.internalCameraId, camera.requestedWidth, camera.requestedHeight, camera.mode);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        BabyMonitorLib.log(Log.DEBUG, "BabyActivity", "onSurfaceTextureDestroyed");
        InternalCamera2 camera = this.activity.internalCamera;
        camera.getClass();
        BabyMonitorLib.log(Log.DEBUG, "InternalCamera2", "removePreview");
        // Read before release so the reopen decision reflects the state before the camera is torn
        // down.
        boolean wasOpened = camera.running;
        camera.release();
        camera.textureView = null;
        // Reopen without the preview only if the camera was running before
        if (wasOpened) {
            BabyMonitorLib.log(Log.DEBUG, "InternalCamera2", "reopen");
            camera.open(camera.internalCameraId, camera.requestedWidth, camera.requestedHeight, camera.mode);
        }
        // Nothing here keeps the SurfaceTexture, so returning true lets the TextureView release it.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        BabyMonitorLib.log(Log.DEBUG, "BabyActivity", "onSurfaceTextureSizeChanged " + width + ", " + height);
        BabyActivity.configureTransform(this.activity, width, height);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
