/*
 * Checks four custom widgets on a bare Robolectric activity: the like and focus toggles, a
 * countdown ring, a heart layout that tells taps apart, and a sideways slider. Listener callbacks
 * append to events. Time moves only when the main looper is idled for a set span, so delayed
 * callbacks fire in a fixed order.
 */
package com.dorrobex.module.tiny.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * idleFor advances the paused main looper's clock and runs every task that falls due within
     * the span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * y is fixed at 100, so only x varies; touches are horizontal or stationary.
     */
    private static boolean touch(View view, int action, long downTime, long time, float x) {
        return view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, 100, 0));
    }

    /**
     * A tap is a down and an up 50 ms apart at the same point.
     */
    private void tap(View view, long at) {
        touch(view, MotionEvent.ACTION_DOWN, at, at, 100);
        touch(view, MotionEvent.ACTION_UP, at, at + 50, 100);
    }

    @Test
    public void likeAndFocusTapsToggleAndReachTheirListeners() {
        LikeButton like = new LikeButton(activity, null);
        like.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void liked() {
                events.add("liked");
            }

            @Override
            public void unLiked() {
                events.add("unliked");
            }
        });
        // LikeButton starts unliked, so the first click likes it and the second unlikes it, giving
        // liked then unliked.
        like.performClick();
        assertTrue(like.getIsLike());
        like.performClick();
        assertFalse(like.getIsLike());

        FocusButton focus = new FocusButton(activity, null);
        // setLiked(true) runs before the listener is attached, so the only focus event is the
        // click's unfollowed.
        focus.setLiked(true);
        focus.setOnLikeListener(new FocusButton.OnLikeListener() {
            @Override
            public void liked() {
                events.add("followed");
            }

            @Override
            public void unLiked() {
                events.add("unfollowed");
            }
        });
        focus.performClick();
        assertEquals(List.of("liked", "unliked", "unfollowed"), events);
    }

    @Test
    public void ringCompletesEachTimeItFills() {
        AroundCircleView ring = new AroundCircleView(activity, null);
        ring.setOnCompleteListener(() -> events.add("full"));
        // A time of 1 fills the ring once within 1050 ms; after stop, 2 more seconds add no
        // completion.
        ring.setTime(1);
        ring.start();
        idle(1050);
        assertEquals(1, events.size());
        ring.stop();
        idle(2000);
        assertEquals(1, events.size());
        // Raising the progress to 100 by hand counts as a fill even when not started, while 99
        // alone does not.
        ring.setProgress(99);
        ring.setProgress(100);
        assertEquals(2, events.size());
    }

    @Test
    public void heartTellsTapsDoubleTapsAndLongPresses() {
        HeartLayout heart = new HeartLayout(activity, null);
        heart.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                events.add("double");
            }

            @Override
            public void onClick() {
                events.add("click");
            }

            @Override
            public void onLongClick() {
                events.add("long");
            }
        });
        long t = SystemClock.uptimeMillis();
        // With double-click and long-click still off, two taps 150 ms apart are reported as two
        // separate clicks.
        tap(heart, t);
        tap(heart, t + 150);
        assertEquals(List.of("click", "click"), events);

        events.clear();
        heart.setDoubleClick(true);
        heart.setLongClick(true);
        t = SystemClock.uptimeMillis();
        // With both enabled, taps 150 ms apart merge into one double. A lone tap with a second of
        // idle around it yields click, and a down held a second with no up yields long.
        tap(heart, t);
        tap(heart, t + 150);
        idle(1000);
        tap(heart, SystemClock.uptimeMillis());
        idle(1000);
        touch(heart, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 100);
        idle(1000);
        assertEquals(List.of("double", "click", "long"), events);
    }

    @Test
    public void sliderTakesAllowedSidewaysDragsAndCompletesBeyondAThird() {
        FrameLayout view = new FrameLayout(activity);
        activity.setContentView(view);
        // idle(0) lets the layout pass run, so view.getWidth is nonzero when the third is taken.
        idle(0);
        OXViewSlider slider = new OXViewSlider(view, true, false);
        slider.setOnSliderListener(new OXViewSlider.OnSliderListener() {
            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onSliding(float x, int state, int code) {
                events.add(code + " " + state + " " + (int) x);
            }
        });
        // Three drags are made against a third of the width: leftward from 200 by third + 20,
        // rightward from 10 by third − 20, and rightward from 10 by third + 20.
        float third = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (float[] drag : new float[][]{{200, 200 - third - 20}, {10, 10 + third - 20}, {10, 10 + third + 20}}) {
            slider.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, drag[0], 100, 0));
            slider.onTouch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, drag[1], 100, 0));
            slider.onTouch(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, drag[1], 100, 0));
        }
        int short_ = (int) third - 20;
        int long_ = (int) third + 20;
        // The leftward drag reports nothing. Each rightward drag reports code 12 with state 0 on
        // move and 1 on up at the dragged distance, and only the one beyond a third completes. A
        // 300 px width gives a third of 100, with x values 80 and 120.
        assertEquals(List.of("12 0 " + short_, "12 1 " + short_, "12 0 " + long_, "12 1 " + long_, "complete"), events);
    }
}
