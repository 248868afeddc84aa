package com.wnafee.vector;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vector-compat library's MorphButton (served by no registry): a play/pause
 * button with two states. START shows the pause sign (two bars), END the play sign (a triangle);
 * with animate the shape morphs from one to the other. The shape is drawn in the foreground tint.
 * No layout attributes are read.
 */
public class MorphButton extends View {

    public enum MorphState {
        START, END
    }

    private MorphState state = MorphState.END;
    // 0 draws the START shape, 1 the END shape; in between the points are blended
    private float morph = 1f;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    // Two bars of the pause sign and the two halves of the play triangle, as 4 corner points
    // each, on a unit square
    private static final float[] PAUSE = {0.2f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.2f, 0.85f,
            0.58f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.58f, 0.85f};
    private static final float[] PLAY = {0.25f, 0.1f, 0.55f, 0.3f, 0.55f, 0.7f, 0.25f, 0.9f,
            0.55f, 0.3f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.7f};

    public MorphButton(Context context) {
        this(context, null);
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        if (getContentDescription() == null) {
            setContentDescription("Play/pause");
        }
    }

    public MorphState getState() {
        return state;
    }

    /** Sets the state; with animate the shape morphs to it, else it changes at once. */
    public void a(MorphState newState, boolean animate) {
        state = newState;
        float target = newState == MorphState.START ? 0f : 1f;
        if (animator != null) {
            animator.cancel();
        }
        if (animate && morph != target) {
            animator = ValueAnimator.ofFloat(morph, target);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    morph = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            morph = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ColorStateList tint = getForegroundTintList();
        paint.setColor(tint != null ? tint.getColorForState(getDrawableState(), tint.getDefaultColor()) : Color.DKGRAY);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        path.reset();
        for (int i = 0; i < PAUSE.length; i += 2) {
            float x = left + size * (PAUSE[i] + (PLAY[i] - PAUSE[i]) * morph);
            float y = top + size * (PAUSE[i + 1] + (PLAY[i + 1] - PAUSE[i + 1]) * morph);
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }
}
