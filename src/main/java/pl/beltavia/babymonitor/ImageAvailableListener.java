/*
 * Handles each newest frame from the camera's ImageReader on the image thread. It first offers the
 * frame to the owner's recording listener, under the owner's lock. The YUV planes, a wall-clock
 * timestamp and the display orientation then go to BabyMonitorLib.putImage, whose result is stored
 * in owner.state. Each acquired frame is closed on both format paths, returning it to the reader's
 * pool of 5.
 */
package pl.beltavia.babymonitor;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    public final InternalCamera2 owner;
    public final String tag;

    public ImageAvailableListener(final InternalCamera2 owner) {
        this.tag = ImageAvailableListener.class.getSimpleName();

        this.owner = owner;
    }

    public final void processImage(final Image image) throws IOException {
        // Image timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds.
        long timestamp = image.getTimestamp() / 1000000L;

        // offset between the camera clock and the wall clock, taken from the first frame
        if (this.owner.clockOffset == 0L) {
            this.owner.clockOffset = Utils.now() - timestamp;
        }

        // Example: if the first frame reads 5,000 ms on the camera clock and now() is 900,000 ms,
        // the offset is 895,000. A later frame at 5,040 ms then maps to 900,040.
        timestamp += this.owner.clockOffset;

        final Image.Plane[] planes = image.getPlanes();
        // A YUV_420_888 image has three planes in Y, U, V order. U and V share row and pixel
        // strides, so only U's strides are read.
        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];
        final int yRowStride = yPlane.getRowStride();
        final int uvRowStride = uPlane.getRowStride();
        final int uvPixelStride = uPlane.getPixelStride();
        final ByteBuffer yBuffer = yPlane.getBuffer();
        final ByteBuffer uBuffer = uPlane.getBuffer();
        final ByteBuffer vBuffer = vPlane.getBuffer();
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int displayOrientation = owner.getDisplayOrientation();

        owner.state = BabyMonitorLib.putImage(yBuffer, uBuffer, vBuffer, yRowStride, uvRowStride, uvPixelStride, timestamp, width, height, displayOrientation);
    }

    @Override
    public final void onImageAvailable(final ImageReader reader) {
        try {
            // acquireLatestImage skips older queued frames, so processing keeps up with the
            // camera. It throws IllegalStateException when all images are already held, caught
            // below.
            final Image frame = reader.acquireLatestImage();

            if (frame != null) {
                synchronized (this.owner.lock) {
                    if (this.owner.recordingListener != null) {
                        this.owner.recordingListener.putVideoData(frame);
                    }
                }

                if (frame.getFormat() == ImageFormat.YUV_420_888) {
                    try {
                        this.processImage(frame);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        frame.close();
                    }
                }
                else {
                    BabyMonitorLib.log(Log.ERROR, this.tag, "Unexpected image format");
                    frame.close();
                }
            }
        }
        catch (IllegalStateException e) {
            BabyMonitorLib.log(Log.ERROR, this.tag, "Too many images queued for saving, dropping image for request: ");
        }
    }
}
