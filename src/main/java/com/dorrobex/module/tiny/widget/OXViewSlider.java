package com.dorrobex.module.tiny.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrobex.module.tiny.bean.YJContans;

/**
 * Watches a view's touches for a sideways drag: to the right when rightSlide, to the left when
 * leftSlide. Once such a drag starts it takes the touches (the view's children get a cancel) and
 * reports the finger's offset x in px with state 0 while it moves and state 1 when it lets go,
 * under code 12 for a drag to the right or 13 to the left. A drag let go beyond a third of the
 * view's width completes the slide.
 */
public class OXViewSlider {
    private final View view;
    private final boolean rightSlide;
    private final boolean leftSlide;
    private final int slop;
    private OnSliderListener listener;
    private float downX;
    private float downY;
    private int code;
    private boolean passing;

    public OXViewSlider(View view, boolean rightSlide, boolean leftSlide) {
        this.view = view;
        this.rightSlide = rightSlide;
        this.leftSlide = leftSlide;
        slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setOnSliderListener(OnSliderListener listener) {
        this.listener = listener;
    }

    /** True for the touches the slider takes; the view hands on the others as usual. */
    public boolean onTouch(MotionEvent event) {
        // Set only while the cancel below is dispatched, so any call that cancel leads back here
        // returns false at once and is not taken as the end of the drag.
        if (passing) {
            return false;
        }
        // Measured before the switch, from the last down; on a down it is against the previous
        // down and goes unused.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                code = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once per gesture: more than the touch slop sideways, more sideways
                // than vertical, and in an enabled direction. With slop 16, dx 20 and dy 10 starts
                // one; dx 20 and dy 25 does not.
                if (code == 0 && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && (dx > 0 ? rightSlide : leftSlide)) {
                    code = dx > 0 ? YJContans.SLIDE_RIGHT : YJContans.SLIDE_LEFT;
                    // The copy keeps this move's coordinates; recycled after the dispatch because
                    // obtain takes it from the pool.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    passing = true;
                    view.dispatchTouchEvent(cancel);
                    passing = false;
                    cancel.recycle();
                }
                if (code != 0 && listener != null) {
                    listener.onSliding(dx, 0, code);
                }
                // Once started, every later move is taken, and code keeps the first direction even
                // if the finger crosses back over the start point.
                return code != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (code == 0) {
                    return false;
                }
                if (listener != null) {
                    listener.onSliding(dx, 1, code);
                    // Distance is counted in the drag's direction, so a right drag pulled back to
                    // the left is negative. With a width of 900 the finger must end more than 300
                    // px out. A cancel never completes.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && (code == YJContans.SLIDE_RIGHT ? dx : -dx) > view.getWidth() / 3f) {
                        listener.onComplete();
                    }
                }
                code = 0;
                return true;
        }
        return code != 0;
    }

    public interface OnSliderListener {
        void onComplete();

        void onSliding(float x, int state, int code);
    }
}
