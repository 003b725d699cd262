/*
 * A single GestureDetector, fed from onTouchEvent, drives every callback. The double-tap listener
 * is attached only while double clicks are on, and that moves the click report from onSingleTapUp
 * (at once) to onSingleTapConfirmed (after the double-tap timeout). Each heart is a child
 * ImageView that removes itself when its animation ends.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uzmap.pkg.uzkit.UZUtility;

/**
 * The touch area of a slide. A tap reports onClick. With double clicks on, a second quick tap
 * instead reports onDoubleClick and lets a heart rise and fade where it fell (the first tap is
 * then reported only once no second one came); with long clicks on, a held touch reports
 * onLongClick.
 */
public class HeartLayout extends FrameLayout {
    private final GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down claims the gesture, so the detector goes on to receive the
            // later events, including the up.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With double clicks on, this path stays silent so the first tap of a double tap is
            // not reported as a click.
            if (!doubleClick && listener != null) {
                listener.onClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only while a double-tap listener is set, so with double
            // clicks off it never doubles the click from onSingleTapUp.
            if (listener != null) {
                listener.onClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            addHeart(e.getX(), e.getY());
            if (listener != null) {
                listener.onDoubleClick();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongClick();
            }
        }
    };
    private final GestureDetector detector;
    private boolean doubleClick;
    private OnLikeListener listener;

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, gestures);
        // The GestureDetector constructor also takes a SimpleOnGestureListener as its double-tap
        // listener, so this call is what actually turns double clicks off at first.
        setDoubleClick(false);
        setLongClick(false);
    }

    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
        detector.setOnDoubleTapListener(doubleClick ? gestures : null);
    }

    public void setLongClick(boolean longClick) {
        detector.setIsLongpressEnabled(longClick);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result decides whether the layout keeps the
        // touch stream.
        return detector.onTouchEvent(event);
    }

    private void addHeart(float x, float y) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(LikeButton.shape(LikeButton.heart(), Color.RED));
        int size = UZUtility.dipToPix(80);
        LayoutParams params = new LayoutParams(size, size);
        // The margins centre the heart on the tap. With an 80 dp size of 240 px, a tap at (200,
        // 300) gives left 80 and top 180.
        params.leftMargin = (int) x - size / 2;
        params.topMargin = (int) y - size / 2;
        addView(heart, params);
        // Rises one heart height while fading out over 800 ms, then removes itself so hearts do
        // not pile up in the layout.
        heart.animate().translationY(-size).alpha(0f).setDuration(800).withEndAction(() -> removeView(heart));
    }

    public interface OnLikeListener {
        void onDoubleClick();

        void onClick();

        void onLongClick();
    }
}
