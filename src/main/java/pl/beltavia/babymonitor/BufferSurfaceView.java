/*
 * Draws frames supplied by BabyMonitorLib on a background thread and sizes the view to the frames'
 * aspect ratio. surfaceChanged records the surface size and starts the render thread, and
 * stopThread ends it from surfaceDestroyed or before a restart. Each loop waits for a frame and
 * copies its parameters into lastParams under lock for getImageParams. It recreates the bitmap
 * when the frame size changes and draws it scaled over the whole surface. setAspectRatio triggers
 * a relayout, and onMeasure then resizes the view to that ratio, inverting it when the ratio's
 * orientation differs from the view's.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class BufferSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Set by onMeasure when the ratio and the view point different ways, for example a landscape
     * ratio in a portrait view; the ratio is then used as 1 / aspectRatio.
     */
    public boolean inverted = false;

    public final boolean adjustOrientation = true;

    /**
     * Width over height; 0 means no constraint, and onMeasure then keeps the full measured size.
     */
    public double aspectRatio = 0;

    public final boolean fitWidth = true;
    /**
     * Margins are set at most once, so repeated measure passes do not keep moving the view.
     */
    public boolean marginsApplied = false;

    /**
     * Written in onMeasure and read by the render thread to decide whether frames are rotated.
     */
    public int orientation = 0;
    public final SurfaceHolder holder;

    public int surfaceWidth;
    public int surfaceHeight;

    public Bitmap bitmap;
    public Rect srcRect;
    public Rect dstRect;

    /**
     * Guarded by lock, because the render thread writes it on every frame while other threads read
     * it.
     */
    public final ImageParams lastParams = new ImageParams();
    public final Object lock = new Object();

    public final Paint paint;

    public Thread thread;
    /**
     * Volatile because stopThread clears it on the calling thread while the render loop reads it.
     */
    public volatile boolean running = false;

    /**
     * Registering this object as the holder callback lets the surface lifecycle start and stop the
     * render thread; setZOrderOnTop places the surface above the window.
     */
    public BufferSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
        setZOrderOnTop(true);
    }

    /**
     * Does nothing when not running. The flag is cleared before cancelling the wait, so the loop
     * exits once it wakes. join blocks until the last draw ends, before the surface goes away or a
     * new thread starts.
     */
    public final void stopThread () {
        if (running) {
            running = false;
            BabyMonitorLib.cancelWaitingForImage();
            try {
                thread.join();
            } catch (InterruptedException e) {
                BabyMonitorLib.log(Log.ERROR, "BufferSurfaceView", "onSurfaceTextureDestroyed" + e);
            }
            thread = null;
        }
    }

    /**
     * Returns a copy, so the caller's values cannot change while the render thread keeps updating
     * lastParams.
     */
    public ImageParams getImageParams() {
        // synchronize since it's called from other threads
        synchronized (lock) {
            ImageParams result = new ImageParams();
            result.copyFrom(lastParams);
            return result;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Equal width and height count as portrait.
        orientation = width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        if (aspectRatio == 0) {
            setMeasuredDimension(width, height);
        } else {
            if (adjustOrientation) {
                int diff = width - height;
                // Example: 1080 x 1920 view (diff < 0) with ratio 4/3 (> 1) gives inverted true
                // and an effective ratio of 0.75. A square view always sets inverted.
                inverted = !((diff > 0 && aspectRatio > 1) || (diff < 0 && aspectRatio < 1));
            }

            double ratio = inverted ? (1 / aspectRatio) : aspectRatio;
            int newWidth, newHeight;
            // ^ binds looser than <, so this is (width < height * ratio) XOR fitWidth. With
            // fitWidth true, the view keeps the dimension that makes the image cover it and
            // overflows the other. Example: 1080 x 1920 with ratio 0.75 gives 1080 < 1440, XOR
            // true is false, so the else branch yields 1440 x 1920.
            if (width < height * ratio ^ fitWidth) {
                newWidth = width;
                newHeight = (int) (newWidth / ratio);
                if (fitWidth && !marginsApplied && (getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    // A negative top margin of half the overflow centres the image vertically.
                    params.setMargins(0, -(newHeight - surfaceHeight) / 2, 0, 0);
                    marginsApplied = true;
                }
            } else {
                newWidth = (int) (height * ratio);
                newHeight = height;
                if (fitWidth && !marginsApplied && (getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    // Continuing the example with surfaceWidth 1080, the left margin is -(1440 -
                    // 1080) / 2 = -180, which centres the overflow horizontally.
                    params.setMargins(-(newWidth - surfaceWidth) / 2, 0, 0, 0);
                    marginsApplied = true;
                }
            }
            setMeasuredDimension(newWidth, newHeight);
            BabyMonitorLib.log(Log.DEBUG, "BufferSurfaceView", "onMeasure: setMeasuredDimension: " + newWidth + " x " + newHeight);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        BabyMonitorLib.log(Log.WARN, "BufferSurfaceView", "surfaceCreated");

    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        BabyMonitorLib.log(Log.WARN, "BufferSurfaceView", "surfaceChanged " + width + "x" + height);
        // Any previous thread is joined first, so only one thread draws to the surface.
        stopThread();
        surfaceWidth = width;
        surfaceHeight = height;
        // The destination always fills the whole surface, and the bitmap is scaled into it.
        dstRect = new Rect(0, 0, surfaceWidth, surfaceHeight);
        running = true;
        thread = new Thread(this, "BufferSurfaceView");
        thread.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        stopThread();
    }

    @Override
    public final void run() {
        BabyMonitorLib.log(Log.DEBUG, "BufferSurfaceView", "thread running");
        // Track the frame size the bitmap was created for and are passed to each waitForImage
        // call.
        int currentWidth = 0;
        int currentHeight = 0;
        boolean rotate90 = false;

        while(running) {
            ImageParams params = BabyMonitorLib.waitForImage(currentWidth, currentHeight);
            // synchronize since it's called from other threads
            synchronized (lock) {
                // Published before the null check, so getImageParams reflects every wait result.
                lastParams.copyFrom(params);
            }
            // No frame: the thread sleeps 100 ms and loops, checking running again.
            if (params == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                continue;
            }
            // 2: the image size changed and the bitmap has to be recreated
            if (params.error == 2) {
                currentWidth = params.width;
                currentHeight = params.height;
                // Rotates when the frame's orientation differs from the view's. For example, a
                // portrait view with a 640 x 480 frame gives rotate90 true and a 480 x 640 bitmap.
                // A square frame also sets rotate90, but its size is unchanged.
                rotate90 = !((orientation == Configuration.ORIENTATION_LANDSCAPE && currentWidth > currentHeight) ||
                        (orientation == Configuration.ORIENTATION_PORTRAIT && currentWidth < currentHeight));

                int bitmapWidth = rotate90 ? currentHeight : currentWidth;
                int bitmapHeight = rotate90 ? currentWidth : currentHeight;

                BabyMonitorLib.log(Log.DEBUG, "BufferSurfaceView", "Recreate bitmap: " + params.width + " x " + params.height);
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

                // Posts to the UI thread a runnable carrying action 0 and the new frame
                // parameters.
                post(new ActionRunnable(this, 0, params));
            }

            Canvas canvas = holder.lockCanvas(null);
            // A null canvas means the surface cannot be drawn to, so the thread stops itself; a
            // later surfaceChanged starts a new one.
            if (canvas == null) {
                running = false;
                break;
            }

            // Fills the bitmap with the current frame, rotated when rotate90 is set.
            BabyMonitorLib.getImage(bitmap, rotate90);

            long time0 = System.nanoTime();

            // Frames above 360 pixels in both dimensions are drawn without the filtering paint:
            // 640 x 480 skips it, while 320 x 240 uses it.
            boolean lowQuality = currentWidth > 360 && currentHeight > 360;

            canvas.drawBitmap(bitmap, srcRect, dstRect, lowQuality ? null : paint);

            long delta = System.nanoTime() - time0;

            holder.unlockCanvasAndPost(canvas);
        }
        BabyMonitorLib.log(Log.DEBUG, "BufferSurfaceView", "thread stopped");
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        BabyMonitorLib.log(Log.DEBUG, "BufferSurfaceView", "Set aspect to " + aspectRatio);
        // requestLayout reruns onMeasure with the new ratio.
        requestLayout();
    }
}
