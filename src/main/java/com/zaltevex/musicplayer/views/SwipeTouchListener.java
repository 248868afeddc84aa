package com.zaltevex.musicplayer.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a horizontal fling over the view into onSwipeLeft or onSwipeRight. A fling counts when it
 * runs further sideways than up or down, past the paging touch slop and the minimum fling speed.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        final int minDistance = configuration.getScaledPagingTouchSlop();
        final int minVelocity = configuration.getScaledMinimumFlingVelocity();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A fling is only reported for a gesture whose down event was taken.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) <= minDistance || Math.abs(velocityX) <= minVelocity) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
