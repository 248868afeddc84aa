/*
 * Draws progress as a ring and lets the user set it by angle. Progress is clamped to 0..max in one
 * private setter that both the public setter and touch handling use; it redraws and tells the
 * listener only when the value actually changes, with fromUser marking touch input. onDraw takes
 * the arc and the pointer position from the same sweep angle, so they always meet.
 */
package com.zaltevex.musicplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar drawn as a ring. Progress runs clockwise from the top, as an arc with a round pointer
 * at its end; touching or dragging on the ring moves the progress to that angle.
 */
public final class CircularSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress, boolean fromUser);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Pointer radius in pixels (8dp); onDraw also shrinks the ring by this amount so the pointer
     * stays inside the view.
     */
    private final float pointerRadius;
    private int max = 100;
    private int progress;
    private OnSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pointerRadius = 8 * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3 * density);
        circlePaint.setColor(Color.argb(0x60, 0x80, 0x80, 0x80));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);
        pointerPaint.setColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamps first: with max 100, a value of 130 becomes 100 and -5 becomes 0. An unchanged
        // value neither redraws nor calls the listener.
        progress = Math.max(0, Math.min(progress, max));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress, fromUser);
            }
        }
    }

    /**
     * Clockwise angle of the progress from the top, in degrees.
     */
    private float sweepAngle() {
        // When max is 0 or below, the arc stays empty. For example, progress 25 of 100 gives 90
        // degrees.
        return max > 0 ? 360f * progress / max : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For example, a 200x200 view at density 2 gives a radius of 100 - 16 = 84.
        float radius = Math.min(cx, cy) - pointerRadius;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        float sweep = sweepAngle();
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        // Canvas angles start at three o'clock, so subtracting 90 puts sweep 0 at the top,
        // matching the arc's -90 start.
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The angle is measured clockwise from the top: atan2 of (x, -y) around the centre.
            double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            if (degrees < 0) {
                degrees += 360;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            // A touch straight right of centre gives 90 degrees, so with max 100 the progress
            // becomes 25; a touch just left of the top rounds to max.
            setProgress((int) Math.round(max * degrees / 360), true);
            return true;
        }
        // Up and cancel are claimed as handled; other actions return false.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
