/*
 * Draws a meter of BARS bars stacked from the bottom and holds its peak. setSoundLevel raises
 * currentLevel at once and posts a type-8 TaskRunnable. That task falls to its default branch and
 * lowers the level one bar per sustainMillis on this view's handler until it reaches zero.
 */
package pl.beltavia.babymonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar meter of the sound level: a louder level shows at once, then falls back one bar every
 * sustainMillis (TaskRunnable's default kind).
 */
public final class SoundLevelView extends View {
    public static final int BARS = 10;

    public int currentLevel = 0;
    public final Handler handler = new Handler();
    public long sustainMillis = 150;
    private final Paint paint = new Paint();

    public SoundLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** level 0..1 */
    public void setSoundLevel(double level) {
        // Clamps to 0..1, then rounds: 0.46 gives 5 bars, 1.7 gives 10 and a negative level gives
        // 0.
        int bars = (int) Math.round(Math.max(0.0, Math.min(1.0, level)) * BARS);
        if (bars > currentLevel) {
            currentLevel = bars;
            // Drops any pending decay so only one countdown runs. An equal or lower level skips
            // all of this, so the meter falls only through the decay.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new TaskRunnable(8, this), sustainMillis);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barHeight = getHeight() / (float) BARS;
        for (int i = 0; i < currentLevel; i++) {
            // Counting from the bottom, bars 0–5 are green, 6–7 yellow and 8–9 red.
            paint.setColor(i < 6 ? Color.GREEN : i < 8 ? Color.YELLOW : Color.RED);
            float bottom = getHeight() - i * barHeight;
            canvas.drawRect(0, bottom - barHeight * 0.8f, getWidth(), bottom, paint);
        }
    }
}
