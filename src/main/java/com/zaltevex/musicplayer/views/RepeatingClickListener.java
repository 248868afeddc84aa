package com.zaltevex.musicplayer.views;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * While the view is held, calls the click listener once the interval has passed and again after
 * every further interval. A short tap is left to the view, so its own click still fires; after a
 * hold that has repeated, the release is turned into a cancel, so the view's own click does not.
 */
public final class RepeatingClickListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int interval;
    private final View.OnClickListener clickListener;
    private View heldView;
    private boolean repeated;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            repeated = true;
            clickListener.onClick(heldView);
            handler.postDelayed(this, interval);
        }
    };

    public RepeatingClickListener(int interval, View.OnClickListener clickListener) {
        this.interval = interval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                heldView = view;
                repeated = false;
                handler.removeCallbacks(repeater);
                handler.postDelayed(repeater, interval);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                if (repeated) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
