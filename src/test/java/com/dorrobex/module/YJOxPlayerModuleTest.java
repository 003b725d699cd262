/*
 * Tests the player module end to end by sending it JSON calls through a Bridge, which runs the
 * module in an activity and collects every answer in bridge.out. Each test starts a player, drives
 * it with more calls, and checks the codes that come back or reach the event listener. It also
 * checks the views, the captured MediaPlayer and, for casting, a MediaRenderer found by a loopback
 * search. setUp registers the two media URLs and the listener first. The helpers then read the
 * shared output in order, and seen marks how far events has consumed it.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.view.FixdPlayView;
import com.dorrobex.module.tiny.view.FixzPlayView;
import com.dorrobex.module.upnp.upnp.Device;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.player.VideoView;

import bridge.Bridge;
import renderer.MediaRenderer;
import web.FileServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player module's jobs, called through the bridge as the JS side calls them. */
@RunWith(RobolectricTestRunner.class)
public class YJOxPlayerModuleTest {
    /**
     * Both URLs sit under the .invalid name, which never resolves, so what the players do with
     * them rests on what setUp hands the bridge.
     */
    private static final String V1 = "http://example.invalid/v1.mp4", V2 = "http://example.invalid/v2.mp4";
    /**
     * A two-item data fragment spliced into call arguments: index 0 is "One" at V1 with vid 1, and
     * index 1 is "Two" at V2 with vid 2. The unquoted keys and single quotes rely on org.json's
     * lenient parsing.
     */
    private static final String TWO = "data:[{title:'One', url:'" + V1 + "', vid:'1'}, {title:'Two', url:'" + V2 + "', vid:'2'}]";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test instance for each test, so every test gets its own Bridge and its
     * own bridge.out.
     */
    private final Bridge bridge = new Bridge();
    /**
     * The MediaPlayer created most recently, as captured by the create listener in setUp; volume
     * and looping checks read it.
     */
    private MediaPlayer player;
    /**
     * Index into bridge.out of the first line that events has not yet looked at.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        // Robolectric calls this listener for each MediaPlayer it creates, so player always holds
        // the newest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // Each URL gets an 8000 ms duration and a frame list; the duration assertion in
        // playbackControlsDriveTheFixedPlayer expects exactly this 8000.
        for (String url : new String[]{V1, V2}) {
            bridge.step(new JSONObject("{duration:8000, frames:[2000]}").put("media", url));
        }
        // The listener is registered before any test call, so every later event line carries the
        // call name addEventListener that events filters on.
        call("addEventListener", "{}", 0);
    }

    /**
     * Builds one call message and passes it to bridge.step; wait goes along with it, and the
     * returned lines are the answers collected for this step.
     */
    private List<JSONObject> call(String method, String args, long wait) throws Exception {
        return bridge.step(new JSONObject("{as:'p', call:" + method + ", args:" + args + "}")
                .put("module", YJOxPlayerModule.class.getName()).put("wait", wait));
    }

    /** The answers of the call, as their codes, and its last answer. */
    private JSONObject ret(String method, String args, String codes) throws Exception {
        JSONObject last = null;
        StringBuilder said = new StringBuilder();
        // Waits up to 5000 ms, then keeps only the lines answering this method; lines from the
        // listener or earlier calls are skipped.
        for (JSONObject line : call(method, args, 5000)) {
            if (line.getString("call").equals(method)) {
                last = line.getJSONObject("ret");
                said.append(' ').append(last.optInt("code"));
            }
        }
        // The codes are joined with spaces, so "0" means exactly one answer with code 0 and "-1"
        // means one rejection.
        assertEquals(codes, said.toString().trim());
        return last;
    }

    /** The listener's codes since the last look, with the index of the item set to play; the list's
     *  progress ticks (16) left out. */
    private String events(long wait) throws Exception {
        // Runs the bridge for wait ms first; a wait of 0 just drains what has already arrived.
        bridge.loop(wait, null);
        StringBuilder codes = new StringBuilder();
        // Advancing seen makes each event report only once, so consecutive assertions see disjoint
        // slices. For example, "5:0 6" after fixdPlay and then "5:1 6" after next.
        for (; seen < bridge.out.size(); seen++) {
            JSONObject e = bridge.out.get(seen);
            // Code 16 lines are skipped; any other listener line is reported as its code, plus
            // ":index" when the line carries an index.
            if ("addEventListener".equals(e.optString("call")) && e.getJSONObject("ret").getInt("code") != 16) {
                e = e.getJSONObject("ret");
                codes.append(' ').append(e.getInt("code")).append(e.has("index") ? ":" + e.getInt("index") : "");
            }
        }
        return codes.toString().trim();
    }

    private void await(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s of bridge time, before the final assertion fails
        // the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            bridge.loop(20, null);
        }
        assertTrue(done.getAsBoolean());
    }

    private VideoView fixed() {
        // Players are expected as the first child of the web view's window; remove is checked by
        // that child count dropping to 0.
        return (VideoView) bridge.webView.window.getChildAt(0);
    }

    private List<View> shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole decor view, so text inside the player and inside dialogs attached to
        // the activity is found too.
        bridge.activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static View popup() {
        // Content of the popup window opened most recently in the application, such as the device
        // grid or the more menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void setTTFTakesAFontFromTheWidgetFolderOnly() throws Exception {
        // JsParamsUtil is reached through getInstance, so its typeface would carry over between
        // tests; clearing it makes the null check below meaningful.
        JsParamsUtil.getInstance().setTypeface(null);
        ret("setTTF", "{ttfUrl:'fs://font/DejaVuSansMono.ttf'}", "-1");
        assertEquals(null, JsParamsUtil.getInstance().getTypeface());
        ret("setTTF", "{ttfUrl:'widget://font/DejaVuSansMono.ttf'}", "0");
        assertNotNull(JsParamsUtil.getInstance().getTypeface());
        // the module asked for the storage permission it checked
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(bridge.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void playbackControlsDriveTheFixedPlayer() throws Exception {
        call("fixdPlay", "{openCache:false, rect:{w:320, h:180}, " + TWO + "}", 0);
        // Each play reports 5 with the item's index, then 6.
        assertEquals("5:0 6", events(300));
        call("next", "{}", 0);
        assertEquals("5:1 6", events(300));
        call("prev", "{}", 0);
        // prev goes back to item 0 and playIndex returns to item 1, giving two play reports in
        // this order.
        call("playIndex", "{index:1}", 0);
        assertEquals("5:0 6 5:1 6", events(300));
        call("pause", "{}", 0);
        call("start", "{}", 0);
        call("replay", "{}", 0);
        call("pause", "{}", 0);
        // The 300 ms wait lets the seek settle; events(0) then reads the codes reported by pause,
        // start, replay, pause and seek without waiting further.
        call("seekTo", "{position:2000}", 300);
        assertEquals("7 6 6 7", events(0));
        // The seek to 2000 ms is read back from position, and duration gives the 8000 ms set up
        // for the URLs.
        assertEquals(2000, ret("position", "{}", "0").getLong("position"));
        assertEquals(8000, ret("duration", "{}", "0").getLong("duration"));
        // w comes from the rect given to fixdPlay (320), and the item is "Two" because index 1 is
        // the one playing.
        JSONObject info = ret("getInfo", "{}", "0");
        assertEquals(320, info.getInt("w"));
        assertEquals("Two", info.getJSONObject("item").getString("title"));
        // The screenshot arrives as base64 JPEG; decoding it checks that it is a real image 240
        // pixels high.
        byte[] jpeg = Base64.decode(ret("screenShot", "{}", "0").getString("base64"), Base64.DEFAULT);
        assertEquals(240, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());

        call("setSpeed", "{speed:1.5}", 0);
        assertEquals(1.5, ret("getSpeed", "{}", "0").getDouble("speed"), 0);
        call("setVolume", "{volume:0.5}", 0);
        // The volume reaches the captured MediaPlayer, where the left channel shows 0.5.
        assertEquals(0.5, shadowOf(player).getLeftVolume(), 0);
        call("setMuted", "{isMute:true}", 0);
        assertTrue(fixed().isMute());
        call("enterFullScreen", "{}", 0);
        assertTrue(ret("isFull", "{}", "0").getBoolean("isFull"));
        call("exitFullScreen", "{}", 0);
        assertFalse(ret("isFull", "{}", "0").getBoolean("isFull"));
        call("hidePlay", "{}", 0);
        assertEquals(View.GONE, fixed().getVisibility());
        call("showPlay", "{}", 0);
        assertEquals(View.VISIBLE, fixed().getVisibility());
        // Only one 6 is expected from the whole run of speed, volume, mute, full-screen and
        // show/hide calls.
        assertEquals("6", events(300));
        call("remove", "{}", 0);
        assertEquals(0, bridge.webView.window.getChildCount());
    }

    @Test
    public void theFixedPlayersAdsVipViewDanmakuAndUpdates() throws Exception {
        // Besides the list, this player gets an ad on V2, a VIP text and two styles; 201 carries
        // text, and 202 has a colour and a rect.
        call("fixdPlay", "{openCache:false, vipText:'VIP only', " + TWO + ", ad:{type:'video', url:'" + V2 + "'},"
                + " styles:[{code:201, text:'A'}, {code:202, textColor:'#FFF', rect:{}}]}", 0);
        // With the ad in place, item 0 reports 5 but not 6, and the play state stays 0 until the
        // ad is skipped.
        assertEquals("5:0", events(300));
        assertEquals(0, fixed().getCurrentPlayState());
        call("adSkip", "{}", 0);
        assertEquals("11 6", events(300));
        // After the skip, style 201 is in the player as a view tagged with its code.
        assertNotNull(fixed().findViewWithTag(201));
        // Code 203 is refused here with -1, even though it is shaped like style 202.
        ret("addComponent", "{code:203, textColor:'#FFF', rect:{}}", "-1");
        call("adUpdate", "{type:'image', url:'', duration:1}", 0);
        assertEquals("7", events(300));
        // The image ad given duration 1 ends without a skip within the 2500 ms wait and reports 11
        // then 6, as the skipped video ad did.
        assertEquals("11 6", events(2500));

        call("showVipView", "{}", 0);
        assertEquals("7", events(100));
        // Tapping the VIP view's text reports 13; hideVipView then leaves no view showing that
        // text.
        shown("VIP only").get(0).performClick();
        assertEquals("13", events(0));
        call("hideVipView", "{}", 0);
        assertTrue(shown("VIP only").isEmpty());
        call("addDanmaku", "{text:'hi', isSelf:true}", 0);
        assertEquals(1, shown("hi").size());

        // Replaces item 1's URL with V1, which getInfo shows once index 1 is played.
        call("updateDataAtIndex", "{index:1, data:{title:'C', url:'" + V1 + "'}}", 0);
        call("playIndex", "{index:1}", 0);
        assertEquals(V1, ret("getInfo", "{}", "0").getJSONObject("item").getString("url"));
        // updateAll swaps the whole list for a single item "D", so index 0 is now that item.
        call("updateAll", "{data:[{title:'D', url:'" + V2 + "'}]}", 0);
        call("playIndex", "{index:0}", 0);
        assertEquals("D", ret("getInfo", "{}", "0").getJSONObject("item").getString("title"));
        // Lock is off and the speed is back to 1.0, because nothing in this test changed them.
        assertFalse(ret("isLock", "{}", "0").getBoolean("isLock"));
        assertEquals(1.0, ret("getSpeed", "{}", "0").getDouble("speed"), 0);
    }

    @Test
    public void theTitleBarCastsLoopsAndHidesTheDanmaku() throws Exception {
        // The renderer is closed at the end of the try block, after the engine is stopped, so
        // later steps run without any casting target.
        try (MediaRenderer renderer = new MediaRenderer("Title Room")) {
            // Points the module's device search at the renderer's search port on loopback.
            System.setProperty(AllShareProxy.SEARCH_ADDRESS, "127.0.0.1:" + renderer.searchPort());
            call("fixdPlay", "{openCache:false, " + TWO + "}", 300);
            fixed().findViewById(R.id.iv_dlna).performClick();
            GridView devices = popup().findViewById(R.id.dlna_gridView);
            int[] at = {-1};
            // Rescans the grid each round, because devices may be added to the adapter over time;
            // at[0] keeps the renderer's position once it appears.
            await(() -> {
                for (int i = 0; i < devices.getAdapter().getCount(); i++) {
                    at[0] = ((Device) devices.getAdapter().getItem(i)).getUUID().equals(renderer.uuid) ? i : at[0];
                }
                return at[0] >= 0;
            });
            // Drains earlier events, so the next events(0) shows only what the device tap caused.
            events(0);
            devices.getAdapter().getView(at[0], null, devices).performClick();
            // Tapping the device casts the playing item 0, so the renderer ends up holding V1, and
            // 7 then 12 are reported.
            await(() -> renderer.uri().equals(V1));
            assertEquals("7 12", events(0));
            // a tap outside the list closes it and ends the search
            fixed().findViewById(R.id.iv_dlna).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            // The search runs on a thread named dlna-search; waiting for it to end shows that
            // dismissing the popup stopped the search.
            await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("dlna-search")));
            AllShareProxy.getInstance(bridge.activity).stopEngine();
        }
        fixed().findViewById(R.id.iv_more).performClick();
        // The loop button sits in the more popup, and its effect is checked on the captured
        // MediaPlayer.
        popup().findViewById(R.id.iv_loop).performClick();
        assertTrue(player.isLooping());
        call("addDanmaku", "{text:'hi'}", 0);
        // The danmaku button in the title bar hides the "hi" danmaku just added.
        fixed().findViewById(R.id.iv_dunmaku).performClick();
        assertTrue(shown("hi").isEmpty());
    }

    @Test
    public void fixzPlayPlaysTheLiveItemInTheViewOfItsCore() throws Exception {
        // With coreType 0 the view is a FixdPlayView but not a FixzPlayView; without coreType, as
        // in the second call, it is a FixzPlayView. Both report item 0 for a single data object.
        call("fixzPlay", "{coreType:0, data:{title:'Live', url:'" + V1 + "'}}", 0);
        assertTrue(fixed() instanceof FixdPlayView && !(fixed() instanceof FixzPlayView));
        assertEquals("5:0 6", events(300));
        assertEquals("Live", ret("getInfo", "{}", "0").getJSONObject("item").getString("title"));
        // The first player is removed before the second fixzPlay, so fixed() reads the new one at
        // child 0.
        call("remove", "{}", 0);
        call("fixzPlay", "{data:{url:'" + V2 + "'}}", 0);
        assertTrue(fixed() instanceof FixzPlayView);
        assertEquals("5:0 6", events(300));
    }

    @Test
    public void listPlayersTakeDataStylesComponentsAndTheRedPacket() throws Exception {
        // List players take longer to start than the fixed one, hence the 1500 ms wait.
        call("dbPlay", "{freshDown:true, " + TWO + "}", 0);
        assertEquals("5:0 6", events(1500));
        call("next", "{}", 0);
        assertEquals("5:1 6", events(500));
        JSONObject info = ret("getInfo", "{}", "0");
        // w is 320 here too, although dbPlay was given no rect.
        assertEquals(320, info.getInt("w"));
        assertEquals("2", info.getJSONObject("item").getString("vid"));
        ret("addStyle", "{type:'title', code:105, hidden:false}", "0");
        ret("updateStyles", "{styles:[{type:'title', code:105, hidden:true}]}", "0");
        ret("addComponent", "{type:'component', code:106, hidden:false, w:60, h:30, text:'go', rect:{}}", "0");
        // updateComponent replaces the text of component 106 instead of adding a view, so "went"
        // is shown exactly once.
        ret("updateComponent", "{type:'component', code:106, hidden:false, w:60, h:30, text:'went', rect:{}}", "0");
        assertEquals(1, shown("went").size());
        ret("updateUserInfo", "{userInfo:{uid:'u2', userName:'Bob'}}", "0");
        // The hongbao component has time 1 and finishCode 108; after action 0, 108 is the only
        // code reported within 1500 ms.
        ret("addComponent", "{type:'hongbao', code:107, finishCode:108, time:1, hidden:false, w:50, h:50}", "0");
        call("hongbaoAction", "{action:0}", 0);
        assertEquals("108", events(1500));
        call("setHBProgress", "{progress:50}", 0);
        call("hongbaoAction", "{action:3}", 0);
        // An empty data array is refused with -1; one or two items are accepted with 0.
        ret("addDataAfter", "{data:[]}", "-1");
        ret("addDataAfter", "{data:[{url:'" + V1 + "', vid:'3'}]}", "0");
        ret("addDataBefore", "{data:[{url:'" + V2 + "', vid:'4'}, {url:'" + V1 + "', vid:'5'}]}", "0");
        // After the inserts, the list reports item 1 starting again.
        assertEquals("5:1 6", events(1000));
        call("stopFresh", "{}", 0);
        call("remove", "{}", 0);
        String widget = new File("example/assets/widget/v.mp4").getAbsolutePath();
        bridge.step(new JSONObject().put("media", widget));
        call("zbPlay", "{backgroundColor:'#FFF', data:{url:'widget://v.mp4', vid:'z'}}", 0);
        assertEquals("5:0 6", events(1500));
        JSONObject item = ret("getInfo", "{}", "0").getJSONObject("item");
        assertEquals("z", item.getString("vid"));
        assertEquals(widget, item.getString("url"));
    }

    @Test
    public void theCacheListsWhatAFixedPlayerCachedUntilCleared() throws Exception {
        File web = tmp.newFolder();
        // A 3000-byte file of zeros, served by a local FileServer on the port that 0 lets it pick.
        Files.write(new File(web, "v3.mp4").toPath(), new byte[3000]);
        try (FileServer server = new FileServer(web, 0)) {
            String url = server.url("v3.mp4");
            bridge.step(new JSONObject().put("media", url));
            // BooleanSupplier cannot throw checked exceptions, so failures inside ret are rethrown
            // unchecked; the list counts as cached at exactly one entry.
            BooleanSupplier cached = () -> {
                try {
                    return ret("getCacheList", "{}", "0").getJSONArray("list").length() == 1;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
            // openCache is not given, so the fixed player caches the file.
            call("fixdPlay", "{data:[{url:'" + url + "'}]}", 300);
            await(cached);
            // After clearCache the list is empty; the same URL then has to be cached afresh by
            // fixzPlay.
            ret("clearCache", "{}", "0");
            assertEquals(0, ret("getCacheList", "{}", "0").getJSONArray("list").length());
            // the live form caches too, unless told not to
            call("remove", "{}", 0);
            call("fixzPlay", "{data:{url:'" + url + "'}}", 300);
            await(cached);
        }
    }

    @Test
    public void hlsDownloadReportsProgressThenItsLocalCopy() throws Exception {
        File web = tmp.newFolder();
        // The playlist has two 4-second segments, a.ts and b.ts, each served as a few bytes of
        // text.
        Files.write(new File(web, "index.m3u8").toPath(), "#EXTM3U\n#EXTINF:4,\na.ts\n#EXTINF:4,\nb.ts\n#EXT-X-ENDLIST\n".getBytes());
        Files.write(new File(web, "a.ts").toPath(), "segment a".getBytes());
        Files.write(new File(web, "b.ts").toPath(), "segment b".getBytes());
        try (FileServer server = new FileServer(web, 0)) {
            String url = "{url:'" + server.url("index.m3u8") + "'}";
            call("hlsStartDownload", url, 0);
            // After 1500 ms the newest output line is taken as the download's final report, with
            // code 1 and a local file path.
            bridge.loop(1500, null);
            JSONObject done = bridge.out.get(bridge.out.size() - 1).getJSONObject("ret");
            assertEquals(1, done.getInt("code"));
            assertTrue(new File(done.getString("localUrl")).isFile());
            assertTrue(ret("hlsStartDownload", url, "1").getString("localUrl").startsWith("http://127.0.0.1:"));
            ret("hlsStopDownload", url, "0");
            ret("hlsRemoveDownload", url, "0");
            // hlsRemoveDownload deletes the local copy that the first report named.
            assertFalse(new File(done.getString("localUrl")).exists());
            // An empty URL and a playlist the server does not have are both refused with -1.
            ret("hlsStartDownload", "{url:''}", "-1");
            ret("hlsStartDownload", "{url:'" + server.url("gone.m3u8") + "'}", "-1");
        }
    }

    /** The code the push's callback reported after line from. */
    private String pushed(int from) {
        // The lines are copied before the loop, so the subList view is not read after bridge.out
        // changes. The first startDlnaPush line with a positive code is returned, which skips the
        // immediate 0 answers.
        for (JSONObject line : new ArrayList<>(bridge.out.subList(from, bridge.out.size()))) {
            if (line.optString("call").equals("startDlnaPush") && line.optJSONObject("ret").optInt("code") > 0) {
                return line.optJSONObject("ret").optString("code");
            }
        }
        return null;
    }

    @Test
    public void dlnaFindsTheRendererAndDrivesIt() throws Exception {
        try (MediaRenderer renderer = new MediaRenderer("Module Room")) {
            System.setProperty(AllShareProxy.SEARCH_ADDRESS, "127.0.0.1:" + renderer.searchPort());
            call("startDlnaSearch", "{}", 0);
            // The search reports devices as JSON with name and uuid; waiting for that text shows
            // the renderer was found.
            await(() -> bridge.out.toString().contains("{\"name\":\"Module Room\",\"uuid\":\"" + renderer.uuid));
            ret("stopDlnaSearch", "{}", "0");
            // Each row holds the call, its arguments, the code the push callback must report, and
            // the state the renderer must then be in.
            String[][] steps = {{"startDlnaPush", "{device:{name:'Module Room'}, url:'" + V1 + "'}", "3", "PLAYING"},
                    {"dlnaPause", "{}", "4", "PAUSED_PLAYBACK"}, {"dlnaPlay", "{}", "2", "PLAYING"},
                    {"dlnaSeekTo", "{position:3000}", "6", "PLAYING"}, {"stopDlnaPush", "{}", "5", "STOPPED"}};
            for (String[] step : steps) {
                // Only lines after this index count, so a code from the previous step cannot
                // satisfy this one.
                int from = bridge.out.size();
                ret(step[0], step[1], "0");
                await(() -> pushed(from) != null);
                assertEquals(step[2], pushed(from));
                assertEquals(step[3], renderer.state());
                assertEquals(V1, renderer.uri());
                // The seek to 3000 ms reaches the renderer as 0:00:03; every other step leaves it
                // at 0:00:00.
                assertEquals(step[0].equals("dlnaSeekTo") ? "0:00:03" : "0:00:00", renderer.position());
            }
            AllShareProxy.getInstance(bridge.activity).stopEngine();
        }
    }
}
