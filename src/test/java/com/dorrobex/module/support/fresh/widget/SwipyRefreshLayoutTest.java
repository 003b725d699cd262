/*
 * Checks which edge BothSwipeRefresh reports for a pull by feeding it synthetic vertical gestures
 * inside an activity. pull builds each gesture, and the single test changes the direction,
 * refreshing and enabled state between pulls. It then checks the list of reported directions at
 * two points.
 */
package com.dorrobex.module.support.fresh.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipyRefreshLayoutTest {
    private BothSwipeRefresh layout;

    /**
     * One gesture at x 100: down at from, four evenly spaced moves 20 ms apart, and up at to. For
     * pull(100, 400) the moves land at 175, 250, 325 and 400.
     */
    private void pull(float from, float to) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void pullReportsTheEdgeTheDirectionAllows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new BothSwipeRefresh(activity, null);
        View content = new View(activity);
        content.setClickable(true);
        layout.addView(content, -1, -1);
        activity.setContentView(layout);
        // Runs pending main-looper work so the layout is measured and laid out before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        List<SwipyRefreshLayoutDirection> refreshes = new ArrayList<>();
        layout.setOnRefreshListener(refreshes::add);

        layout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        pull(100, 400);
        // With direction BOTTOM, the downward pull reports nothing; the upward pull reports
        // BOTTOM.
        pull(400, 100);
        // no second refresh until the first is ended
        pull(400, 100);
        assertEquals(List.of(SwipyRefreshLayoutDirection.BOTTOM), refreshes);

        layout.setRefreshing(false);
        layout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        // With BOTH, the downward pull now reports TOP, after the earlier refresh was ended.
        pull(100, 400);
        layout.setRefreshing(false);
        // too short a pull
        pull(100, 140);
        layout.setEnabled(false);
        // A disabled layout reports nothing, so the final list holds exactly BOTTOM then TOP.
        pull(100, 400);
        assertEquals(List.of(SwipyRefreshLayoutDirection.BOTTOM, SwipyRefreshLayoutDirection.TOP), refreshes);
    }
}
