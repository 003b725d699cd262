/*
 * Checks the callbacks ViewPagerLayoutManager gives its OnViewPagerListener while a RecyclerView
 * of three full-size pages is laid out, jumped and dragged. The listener records each callback as
 * text in events. idle advances the main looper so layout and settling finish, and drag makes one
 * slow swipe and then idles.
 */
package com.dorrobex.module.support.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.module.tiny.listener.OnViewPagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerLayoutManagerTest {
    private final List<String> events = new ArrayList<>();
    private RecyclerView pager;

    private void idle() {
        // Advances the main looper by 2 s, enough for scrolling to settle before events are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A slow drag of the finger along most of the page, up (forward) or down (back). */
    private void drag(boolean forward) {
        // Starts at 85% of the height and ends at 15% to go forward, or the reverse to go back;
        // for a 1000 px pager that is 850 to 150.
        float from = pager.getHeight() * (forward ? 0.85f : 0.15f);
        float to = pager.getHeight() * (forward ? 0.15f : 0.85f);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 50 ms apart and the up at 600 ms keep the swipe slow, so paging follows
            // distance rather than fling speed.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, to, 0));
        idle();
    }

    @Test
    public void pagesReportLayoutReleaseAndSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new RecyclerView(activity);
        activity.setContentView(pager);
        ViewPagerLayoutManager manager = new ViewPagerLayoutManager(activity, 1);
        manager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                events.add("init");
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                events.add("release " + position + (isNext ? " next" : " back"));
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // A repeated report of the same selection is kept once, so the expected lists do
                // not depend on how often it is reported.
                if (!events.contains("selected " + position + (isBottom ? " bottom" : ""))) {
                    events.add("selected " + position + (isBottom ? " bottom" : ""));
                }
            }
        });
        pager.setLayoutManager(manager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                // Each page fills the pager, so exactly one page is in view after settling.
                page.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three pages: 0, 1 and 2, with 2 the last, where selection adds "bottom".
                return 3;
            }
        });
        idle();
        // The first layout reports only init, with no selection or release.
        assertEquals(List.of("init"), events);

        // a jump lays the new page out alone, as the first page was
        pager.scrollToPosition(1);
        idle();
        assertEquals(List.of("init", "init", "release 0 next"), events);

        events.clear();
        drag(true);
        // Dragging forward from page 1 releases it going next and selects page 2, the last page.
        assertEquals(List.of("release 1 next", "selected 2 bottom"), events);

        events.clear();
        drag(false);
        // Dragging back releases page 2 going back and selects page 1, with no "bottom" mark.
        assertEquals(List.of("release 2 back", "selected 1"), events);
    }
}
