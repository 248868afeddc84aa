package co.mobiwise.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ProgressLayout library (served by no registry): a FrameLayout whose background
 * is filled from the left up to current/max progress in the loaded colour, under its children.
 */
public class ProgressLayout extends FrameLayout {

    private final Paint loadedPaint = new Paint();
    private int maxProgress;
    private int currentProgress;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadedPaint.setColor(0x33000000);
    }

    public void setLoadedColor(int color) {
        loadedPaint.setColor(color);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (maxProgress > 0) {
            float fraction = Math.max(0f, Math.min(1f, currentProgress / (float) maxProgress));
            canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), loadedPaint);
        }
        super.dispatchDraw(canvas);
    }
}
