package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Mini Equalizer library's EqualizerView (served by no registry): three bars in
 * the theme's accent colour. animateBars() makes them rise and fall; stopBars() stops them where
 * they stand.
 */
public class EqualizerView extends View {

    private static final int BARS = 3;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] heights = {0.4f, 0.8f, 0.6f};
    private boolean animating;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            double t = SystemClock.uptimeMillis() / 1000.0;
            for (int i = 0; i < BARS; i++) {
                // Each bar follows its own speed so they move out of step
                heights[i] = (float) (0.55 + 0.45 * Math.sin(t * (5 + 2 * i) + i));
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    /** Starts the bars moving. */
    public void animateBars() {
        if (!animating) {
            animating = true;
            if (getWindowToken() != null) {
                post(frame);
            }
        }
    }

    /** Stops the bars at their current heights. */
    public void stopBars() {
        animating = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float gap = slot / 4f;
        for (int i = 0; i < BARS; i++) {
            float top = getHeight() * (1f - heights[i]);
            canvas.drawRect(i * slot + gap / 2f, top, (i + 1) * slot - gap / 2f, getHeight(), paint);
        }
    }
}
