/*
 * A TextureView that sizes itself to a set aspect ratio by filling its measured area and
 * overflowing it, rather than leaving bars. setAspectRatio stores the ratio and requests a layout.
 * onMeasure then picks the ratio or its inverse to suit the area's orientation and computes the
 * oversize dimensions. The first time the layout params are margin params, it also sets a negative
 * margin of half the overflow, which centres the view.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

public class AutoFitTextureView extends TextureView {

    public double aspectRatio = 0.0;
    public boolean allowRotation = true;
    /**
     * When true, onMeasure uses 1/aspectRatio. It is recomputed on each measure only while
     * allowRotation is set; otherwise it keeps its last value.
     */
    public boolean rotationSwapped = false;
    public final boolean fitWidth = true;
    public boolean marginApplied = false;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        BabyMonitorLib.log(Log.DEBUG, "AutoFitTextureView", "onMeasure: " + width + " x " + height);

        // Zero means no ratio is set, so the view takes the size it was offered.
        if (aspectRatio == 0) {
            setMeasuredDimension(width, height);
        } else {
            if (allowRotation) {
                int orientationWidth = width - height;

                // The ratio is kept when it leans the same way as the area and swapped otherwise.
                // Example: a 1920x1080 area with ratio 16/9 keeps it, while the same area with
                // ratio 9/16 uses 16/9.
                if (orientationWidth > 0 && aspectRatio > 1.0 ||
                        orientationWidth < 0 && aspectRatio < 1.0) {
                    rotationSwapped = false;
                } else {
                    rotationSwapped = true;
                }
            }

            double ratio = rotationSwapped ? 1 / aspectRatio : aspectRatio;

            int newWidth, newHeight;
            // fitWidth is fixed true, so the XOR takes the first branch only when width >=
            // height*ratio. Example: a 1000x1000 area with ratio 1.5 has 1000 < 1500, so it takes
            // the else branch and gets 1500x1000.
            if ((width < height * ratio) ^ fitWidth) {
                newWidth = width;
                newHeight = (int) (width / ratio);
                if (fitWidth && !marginApplied) {
                    if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(0, -(newHeight - height) / 2, 0, 0);
                        marginApplied = true;
                    }
                }
            } else {
                newWidth = (int) (height * ratio);
                newHeight = height;
                if (fitWidth && !marginApplied) {
                    // A negative left margin of half the overflow centres the view horizontally:
                    // 1500 against 1000 gives -250. marginApplied stops the shift being repeated
                    // on later measures.
                    if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(-(newWidth - width) / 2, 0, 0, 0);
                        marginApplied = true;
                    }
                }
            }

            setMeasuredDimension(newWidth, newHeight);

            BabyMonitorLib.log(Log.DEBUG, "AutoFitTextureView", "onMeasure: setMeasuredDimension: " + newWidth + " x " + newHeight);
        }
    }

    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
        BabyMonitorLib.log(Log.DEBUG, "AutoFitTextureView", "Set aspect to " + ratio);
        requestLayout();
    }

    public void setAllowRotation(boolean allow) {
        allowRotation = allow;
    }
}
