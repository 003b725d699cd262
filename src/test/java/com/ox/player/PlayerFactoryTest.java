/*
 * Robolectric tests that a player view, built after its core's factory is set as the global
 * config, reaches the playing state and that the platform MediaPlayer behind it is given the
 * expected source. play hands the bridge a step naming a source with an 8000 ms duration, attaches
 * and starts the view, runs the loop, checks state, releases, and reads the source from the shadow
 * the create listener last captured. The exo test plays twice: first from the URL while caching,
 * then, once PreloadManager has a local copy, again from the same URL, expecting the local file as
 * the player's source.
 */
package com.ox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.player.VideoView;
import com.ox.player.ijk.IjkPlayerFactory;
import com.ox.player.ijk.IjkVideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import bridge.Bridge;
import web.FileServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Bridge bridge = new Bridge();
    /**
     * Shadow of the most recently created MediaPlayer; play reads its data source after the view
     * is released.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // Each MediaPlayer Robolectric creates reports its shadow here, so after a start this
        // holds the one the view just made.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /**
     * VideoViewManager's config is global, so each test sets its own factory before it constructs
     * a view.
     */
    private static void configure(PlayerFactory<?> factory) {
        // as the module does before it makes a player view
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(factory)
                .setEnableOrientation(false).build());
    }

    /** Plays url with media registered for source; gives the source the player was given. */
    private DataSource play(BaseVideoView<?> view, String source, String url) throws Exception {
        // The source can differ from url: on the second exo play the view keeps the original URL
        // but the player is given the local copy, so the media is named under the local path.
        bridge.step(new JSONObject().put("media", source).put("duration", 8000));
        // The exo test plays the same view twice, and Android throws when a view that already has
        // a parent is added again.
        if (view.getParent() == null) {
            bridge.webView.window.addView(view);
        }
        view.setUrl(url);
        view.start();
        // Lets queued work run so the view can move from preparing to playing before the checks
        // below.
        bridge.loop(300, null);
        assertEquals(BaseVideoView.STATE_PLAYING, view.getCurrentPlayState());
        assertTrue(view.isPlaying());
        // 8000 is the duration handed to the bridge in the step above.
        assertEquals(8000, view.getDuration());
        view.release();
        return player.getDataSource();
    }

    @Test
    public void ijkCorePlaysInTheListPlayersView() throws Exception {
        configure(IjkPlayerFactory.create());
        IjkVideoView view = new IjkVideoView(bridge.activity);
        view.setEnableAccurateSeek(true);
        String url = "http://example.invalid/list.mp4";
        // The accurate-seek flag does not change the source, so the player must get the URL
        // unchanged.
        assertEquals(DataSource.toDataSource(url), play(view, url, url));
    }

    @Test
    public void exoCorePlaysThroughTheCacheAndThenFromTheLocalCopy() throws Exception {
        File web = tmp.newFolder();
        // A 2000-byte file of zeros for the local server to serve under web.
        Files.write(new File(web, "v.mp4").toPath(), new byte[2000]);
        try (FileServer server = new FileServer(web, 0)) {
            String url = server.url("v.mp4");
            configure(ExoMediaPlayerFactory.create());
            VideoView view = new FixedView(bridge);
            view.setCacheEnabled(true);
            // not cached yet: it plays from its URL and is cached meanwhile
            assertEquals(DataSource.toDataSource(url), play(view, url, url));
            PreloadManager cache = PreloadManager.getInstance(bridge.activity);
            // Polls up to 300 rounds of the 10-unit loop until getPlayUrl stops returning the URL
            // itself; if no copy appears, local equals url and the isFile check fails with that
            // path as its message.
            for (int i = 0; i < 300 && cache.getPlayUrl(url).equals(url); i++) {
                bridge.loop(10, null);
            }
            String local = cache.getPlayUrl(url);
            assertTrue(local, new File(local).isFile());
            // setUrl still receives the remote URL; the player must instead be given the cached
            // file's path.
            assertEquals(DataSource.toDataSource(local), play(view, local, url));
        }
    }

    /** The fixed players' part of the view, which this test does not use. */
    private static class FixedView extends VideoView {
        FixedView(Bridge bridge) {
            super(bridge.activity);
        }

        public void setPlayData(UZModuleContext ctx, UZModuleContext listener, boolean live, int radius) { }
        public void updateData(int index, VideoInfoModel model) { }
        public void updateAll(List<VideoInfoModel> models) { }
        public void addComponent(JSONObject component, UZModuleContext ctx) { }
        public void addVipView() { }
        public void removeVipView() { }
        public void next() { }
        public void prev() { }
        public void playIndex(int index) { }
        public JSONObject getCurrentItem() { return null; }
        public void addDanmaku(String text, boolean isSelf) { }
        public void skip() { }
        public void adUpdate(JSONObject ad) { }
    }
}
