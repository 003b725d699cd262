/*
 * Tests the full-screen paged player view through the Bridge host. Seven fake media sources are
 * registered first. Each test then builds the view as the module's play calls do, inserts it into
 * the current window, and simulates swipes and taps as touch event sequences. Every action the
 * view reports lands in events, and the events helper drains that list, so each assertion sees
 * only what happened since the previous check. The ShadowMediaPlayer create listener keeps the
 * most recently created player, whose data source shows which video is playing.
 */
package com.dorrobex.module.tiny.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.sdk.tinyplayer.R;
import com.example.baoch.videoscreenshots.UzVideoScreenshotsProject;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import bridge.Bridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

@RunWith(RobolectricTestRunner.class)
public class FullPlayViewTest {
    private final Bridge bridge = new Bridge();
    private final List<JSONObject> events = new ArrayList<>();
    private ShadowMediaPlayer player;
    private UZModule module;
    private FullPlayView view;

    @Before
    public void setUp() throws Exception {
        // Each newly created MediaPlayer replaces player, so assertions always read the latest
        // one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // Registers media for url(0) through url(6) with the Bridge, covering every video the
        // tests play.
        for (int i = 0; i < 7; i++) {
            bridge.step(new JSONObject().put("media", url(i)));
        }
        module = bridge.module("m", UzVideoScreenshotsProject.class.getName());
    }

    private static String url(int i) {
        return "http://example.invalid/v" + i + ".mp4";
    }

    private static String video(int i) {
        // Builds one item in the relaxed JSON syntax that org.json accepts. The same index ties
        // url, vid, title and uid together, so a played title or vid identifies which item is
        // showing.
        return "{url:'" + url(i) + "', vid:'v" + i + "', title:'t" + i + "', userInfo:{uid:'u" + i + "'}}";
    }

    private UZModuleContext ctx(String args) throws Exception {
        return new UZModuleContext(new JSONObject(args), module, (ok, ret, err, delete) -> { });
    }

    /** As the module's dbPlay (live false) and zbPlay (live true) do. */
    private void start(String args, boolean live) throws Exception {
        // The player factory is set globally before the view exists, with orientation handling
        // turned off.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(IjkPlayerFactory.create())
                .setEnableOrientation(false).build());
        view = new FullPlayView(module.context());
        view.setOnActionListener(events::add);
        view.setData(ctx(args), live);
        // Inserting into the window lays the view out, and touch depends on that because it scales
        // by getHeight; the 1.5 s loop lets the first item start.
        module.insertViewToCurWindow(view, new FrameLayout.LayoutParams(-1, -1), "", true);
        bridge.loop(1500, null);
    }

    /**
     * fromY and toY are fractions of the view height. With equal values no move is sent, giving a
     * tap; otherwise ten moves 50 ms apart end at toY, followed by UP at 600 ms. On a 1000 px
     * view, 0.85 to 0.15 runs from 850 to 150 in 70 px steps.
     */
    private void touch(float fromY, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        float from = view.getHeight() * fromY, to = view.getHeight() * toY;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10 && from != to; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, to, 0));
        bridge.loop(1500, null);
    }

    /** The events since the last call with a code of at least min, as "code value-of-field";
     *  progress ticks (16) left out. */
    private List<String> events(int min, String field) throws Exception {
        List<String> said = new ArrayList<>();
        for (JSONObject e : events) {
            // Events with a code below min are dropped, and events lacking the field print the
            // code alone, as with "6" or "-1".
            if (e.getInt("code") >= min && e.getInt("code") != 16) {
                said.add(e.getInt("code") + (e.has(field) ? " " + e.get(field) : ""));
            }
        }
        events.clear();
        return said;
    }

    private void assertPlays(int index, int video) throws Exception {
        // A page change reports code 5 with the page index and then code 6; only the first two
        // drained events are checked, and the player must hold url(video).
        assertEquals(List.of("5 " + index, "6"), events(5, "index").subList(0, 2));
        assertEquals(DataSource.toDataSource(url(video)), player.getDataSource());
        assertTrue(view.mVideoView.isPlaying());
    }

    private int pages() {
        // The page count is the item count of the adapter on the RecyclerView with id vvp.
        return ((RecyclerView) view.findViewById(R.id.vvp)).getAdapter().getItemCount();
    }

    @Test
    public void dbPlayPlaysPageByPageAndTakesMoreData() throws Exception {
        start("{openCache:true, data:[" + video(0) + "," + video(1) + "," + video(2) + "]}", false);
        assertPlays(0, 0);
        // Swiping up from 85% to 15% of the height moves to the next page.
        touch(0.85f, 0.15f);
        assertPlays(1, 1);

        // addDataBefore replaces the list with [v5, v6], leaving two pages. The view stays on page
        // 1, which now holds v6, so v6 starts playing and its title and vid show.
        view.addDataBefore(ModuleUtil.getdbList(ctx("{data:[" + video(5) + "," + video(6) + "]}")));
        bridge.loop(500, null);
        assertEquals(2, pages());
        assertPlays(1, 6);
        assertEquals("t6", ((TextView) view.currentSlideFullView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("v6", view.getCurrentItem().getString("vid"));

        // addDataAfter appends v3, making three pages, and the next swipe reaches index 2, which
        // plays v3.
        view.addDataAfter(ModuleUtil.getdbList(ctx("{data:[" + video(3) + "]}")));
        bridge.loop(500, null);
        assertEquals(3, pages());
        touch(0.85f, 0.15f);
        assertPlays(2, 3);

        // a list shorter than the page playing plays its last item
        view.addDataBefore(ModuleUtil.getdbList(ctx("{data:[" + video(4) + "]}")));
        // Playing page 2 against a one-item list leaves only index 0, which holds v4.
        bridge.loop(500, null);
        assertPlays(0, 4);
    }

    @Test
    public void stylesComponentsAndTheRedPacketReachTheListener() throws Exception {
        String styles = "[{type:'like', code:101, hidden:false}, {type:'focus', code:102, hidden:false},"
                + " {type:'comment', code:103, hidden:false}, {type:'share', code:104, hidden:false}]";
        // The styles give like, focus, comment and share the codes 101 to 104, and each control is
        // then found by a tag equal to its code.
        start("{data:[{url:'" + url(0) + "', vid:'v0', title:'t0', userInfo:{isFocus:false}, styles:" + styles + "}]}", false);
        // Clearing drops the startup events, so the checks below see only what the clicks produce.
        events.clear();
        View page = view.currentSlideFullView;
        page.findViewWithTag(101).performClick();
        // The first like click reports isLike true; isFocus starts false in userInfo, so the focus
        // click reports true.
        assertEquals(List.of("101 true"), events(100, "isLike"));
        page.findViewWithTag(102).performClick();
        assertEquals(List.of("102 true"), events(100, "isFocus"));
        page.findViewWithTag(103).performClick();
        page.findViewWithTag(104).performClick();
        assertEquals(List.of("103 v0", "104 v0"), events(100, "vid"));

        // A title style with code 105 shows a view holding the item's title; a second addStyle
        // with the same code yields only an event with code -1 and no field.
        view.addStyle(new JSONObject("{type:'title', code:105, hidden:false, w:100, h:20}"), ctx("{}"));
        TextView title = page.findViewWithTag(105);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("t0", title.getText().toString());
        view.addStyle(new JSONObject("{type:'title', code:105, hidden:false}"), ctx("{}"));
        assertEquals(List.of("-1"), events(-1, ""));

        // A component is added to the view rather than to the page, so it is looked up on view;
        // its click reports 106 with the vid.
        view.addComponent(new JSONObject("{type:'component', code:106, hidden:false, w:60, h:30, text:'go', rect:{}}"), ctx("{}"));
        View button = view.findViewWithTag(106);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(List.of("106 v0"), events(100, "vid"));

        view.addComponent(new JSONObject("{type:'hongbao', code:107, finishCode:108, time:1, hidden:false, w:50, h:50}"), ctx("{}"));
        view.hongbaoAction(0);
        // The 1.5 s loop outlasts time:1.
        bridge.loop(1500, null);
        view.hongbaoAction(1);
        view.setHBProgress(100);
        view.hongbaoView.performClick();
        view.hongbaoAction(3);
        view.setHBProgress(100);
        assertEquals(View.INVISIBLE, view.hongbaoView.getVisibility());
        assertEquals(List.of("108", "108", "107 v0"), events(100, "vid"));
    }

    @Test
    public void zbPlayPlaysTheLiveItemTapsDoNotPauseItAndPullsRefreshUntilStopped() throws Exception {
        // zbPlay receives data as a single object rather than an array, yet it still plays at
        // index 0.
        start("{data:{url:'" + url(4) + "', vid:'z'}, freshDown:true}", true);
        assertPlays(0, 4);
        // Equal from and to make a tap; playback keeps going and code 2 is reported with the vid.
        touch(0.5f, 0.5f);
        assertTrue(view.mVideoView.isPlaying());
        assertEquals(List.of("2 z"), events(2, "vid"));

        // Two downward pulls from 20% to 80% produce a single 14. After stopFresh, one more pull
        // yields a fresh 14, so a second pull only reports once the refresh has been stopped.
        touch(0.2f, 0.8f);
        touch(0.2f, 0.8f);
        assertEquals(List.of("14"), events(14, ""));
        view.stopFresh();
        touch(0.2f, 0.8f);
        assertEquals(List.of("14"), events(14, ""));
    }
}
