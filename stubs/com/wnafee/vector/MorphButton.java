package com.wnafee.vector;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vector-compat library's MorphButton (served by no registry): a play/pause
 * button with two states. START shows the word "Pause", END the word "Play"; with animate the
 * one word fades into the other. The word is drawn in the foreground tint.
 * No layout attributes are read.
 */
public class MorphButton extends View {

    public enum MorphState {
        START, END
    }

    private MorphState state = MorphState.END;
    // 0 draws the START word, 1 the END word; in between the two are cross-faded
    private float morph = 1f;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
    public void setState(MorphState newState, boolean animate) {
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
        int color = tint != null ? tint.getColorForState(getDrawableState(), tint.getDefaultColor()) : Color.GRAY;
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(w, h) * 0.3f);
        float x = getPaddingLeft() + w / 2f;
        float y = getPaddingTop() + (h - paint.ascent() - paint.descent()) / 2f;
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * (1 - morph)));
        canvas.drawText("Pause", x, y, paint);
        paint.setAlpha(Math.round(Color.alpha(color) * morph));
        canvas.drawText("Play", x, y, paint);
    }
}
