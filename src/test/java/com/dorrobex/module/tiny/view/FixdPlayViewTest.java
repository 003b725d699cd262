package com.dorrobex.module.tiny.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import bridge.Bridge;
import renderer.MediaRenderer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

/** The fixed players, made and driven as YJOxPlayerModule does. */
@RunWith(RobolectricTestRunner.class)
public class FixdPlayViewTest {
    private static final String A = "http://example.invalid/a.mp4", B = "http://example.invalid/b.mp4";
    private final Bridge bridge = new Bridge();
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private ShadowMediaPlayer player;
    private MediaPlayer mediaPlayer;
    private FixdPlayView view;

    private void play(boolean live, String args) throws Exception {
        for (String url : new String[]{A, B}) {
            bridge.step(new JSONObject("{duration:8000, frames:[1000]}").put("media", url));
        }
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            mediaPlayer = mp;
            player = shadow;
        });
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(ExoMediaPlayerFactory.create())
                .setEnableOrientation(false).build());
        view = live ? new FixzPlayView(bridge.activity) : new FixdPlayView(bridge.activity);
        view.setPlayData(new UZModuleContext(new JSONObject(args), null, null),
                new UZModuleContext(new JSONObject(), null, (ok, ret, err, delete) -> events.add(ret)), live, 0);
        bridge.webView.window.addView(view, new FrameLayout.LayoutParams(640, 360));
        bridge.loop(300, null);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The codes reported since the last call. */
    private String codes() {
        StringBuilder codes = new StringBuilder();
        for (JSONObject e : events) {
            codes.append(e.optInt("code")).append(e.has("index") ? ":" + e.optInt("index") : "").append(' ');
        }
        events.clear();
        return codes.toString().trim();
    }

    private String url() throws Exception {
        return view.getCurrentItem().getString("url");
    }

    @Test
    public void playsTheListFromTheFirstItemAndMovesAlongIt() throws Exception {
        play(false, "{data:[{title:'A', url:'" + A + "'}, {title:'B', url:'" + B + "', vid:'v2'}]}");
        assertEquals("5:0 6", codes());
        assertEquals(DataSource.toDataSource(A), player.getDataSource());
        view.next();
        bridge.loop(300, null);
        assertEquals("5:1 6", codes());
        assertEquals(B, url());
        assertEquals("v2", view.getCurrentItem().getString("vid"));
        view.next();
        view.playIndex(2);
        assertEquals(1, view.getCurrentItem().getInt("currentIndex"));
        view.prev();
        assertEquals(A, url());
        view.playIndex(1);
        assertEquals(B, url());
        view.updateData(1, new VideoInfoModel("C", "", A));
        assertEquals("C", view.getCurrentItem().getString("title"));
        view.updateAll(Collections.singletonList(new VideoInfoModel("D", "", B)));
        view.playIndex(0);
        assertEquals("D", view.getCurrentItem().getString("title"));
    }

    @Test
    public void theLiveFormPlaysTheLiveItemAndGoesFullScreen() throws Exception {
        play(true, "{data:{title:'Live', url:'" + A + "'}}");
        assertTrue(view instanceof FixzPlayView);
        assertEquals("Live", view.getCurrentItem().getString("title"));
        assertTrue(view.isPlaying());
        view.pause();
        view.seekTo(1000);
        bridge.loop(300, null);
        assertNotNull(view.doScreenShot());
        view.enterFullScreen();
        assertTrue(view.isFullScreen());
        assertFalse(view.isLock());
        view.clean();
        assertEquals(BaseVideoView.STATE_IDLE, view.getCurrentPlayState());
    }

    @Test
    public void aVideoAdPlaysFirstAndSkippingItStartsTheVideo() throws Exception {
        play(false, "{data:[{url:'" + A + "'}], ad:{type:'video', url:'" + B + "', isSkip:true}}");
        assertEquals(DataSource.toDataSource(B), player.getDataSource());
        assertEquals(BaseVideoView.STATE_IDLE, view.getCurrentPlayState());
        view.skip();
        bridge.loop(300, null);
        assertEquals("5:0 11 6", codes());
        assertEquals(DataSource.toDataSource(A), player.getDataSource());
        // an image ad that ends after its second
        view.adUpdate(new JSONObject("{type:'image', url:'', duration:1}"));
        bridge.loop(100, null);
        assertEquals(BaseVideoView.STATE_PAUSED, view.getCurrentPlayState());
        bridge.loop(2500, null);
        assertEquals("7 11 6", codes());
    }

    private List<View> shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void vipViewPausesAndDanmakuCrossesTheVideo() throws Exception {
        play(false, "{data:[{url:'" + A + "'}], vipText:'VIP only'}");
        view.addVipView();
        bridge.loop(100, null);
        assertFalse(view.isPlaying());
        shown("VIP only").get(0).performClick();
        assertEquals("5:0 6 7 13", codes());
        view.removeVipView();
        assertTrue(shown("VIP only").isEmpty());

        view.addDanmaku("mine", true);
        view.addDanmaku("theirs", false);
        assertEquals(Color.YELLOW, ((TextView) shown("mine").get(0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) shown("theirs").get(0)).getCurrentTextColor());
        view.findViewById(R.id.iv_dunmaku).performClick();
        assertTrue(shown("mine").isEmpty());
        view.findViewById(R.id.iv_dunmaku).performClick();
        bridge.loop(8500, null);
        assertTrue(shown("mine").isEmpty());
    }

    @Test
    public void theTitleBarCastsToADeviceItLists() throws Exception {
        try (MediaRenderer renderer = new MediaRenderer("Living Room")) {
            System.setProperty(AllShareProxy.SEARCH_ADDRESS, "127.0.0.1:" + renderer.searchPort());
            play(false, "{data:[{url:'" + A + "'}]}");
            view.findViewById(R.id.iv_dlna).performClick();
            GridView devices = (GridView) popup()
                    .findViewById(R.id.dlna_gridView);
            for (int i = 0; i < 500 && devices.getAdapter().getCount() == 0; i++) {
                bridge.loop(20, null);
            }
            events.clear();
            devices.getAdapter().getView(0, null, devices).performClick();
            for (int i = 0; i < 500 && renderer.uri().isEmpty(); i++) {
                bridge.loop(20, null);
            }
            assertEquals(A, renderer.uri());
            assertEquals("7 12", codes());
            view.findViewById(R.id.iv_more).performClick();
            popup().findViewById(R.id.iv_loop).performClick();
            assertTrue(mediaPlayer.isLooping());
            AllShareProxy.getInstance(bridge.activity).stopEngine();
        }
    }
}
