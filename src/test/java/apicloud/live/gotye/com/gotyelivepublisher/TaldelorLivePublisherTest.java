/*
 * Runs the publisher module through the script bridge against a local live platform holding room
 * r1. One instance, pub, is initialised as host before every check. js sends one step as pub
 * unless the step names another instance, and returns the first reply line. listen hangs event
 * lists on any instance by reflection. The checks cover room login against a rival publisher, the
 * camera preview and its settings, pushing to the platform and retrying it, recording and merging
 * files with or without music, background music playback, and inviting a viewer through the chat
 * module's messages.
 */
package apicloud.live.gotye.com.gotyelivepublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import bridge.Bridge;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.publisher.GLRoomPublisher;
import com.taldelor.live.publisher.GLVideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import liveplatform.LivePlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaldelorLivePublisherTest {
    /**
     * Held as one relaxed-JSON string so that startPlatform and a check can both rerun the same
     * init of pub, as nickname Host in room r1 with the host password.
     */
    private static final String INIT = "{module:'" + TaldelorLivePublisher.class.getName() + "', as:'pub', call:'init',"
            + " wait:0, args:{session:{roomId:'r1', password:'hostpw', nickname:'Host'}}}";
    private final Bridge bridge = new Bridge();
    private final LivePlatform platform = new LivePlatform(0, 0);
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void startPlatform() throws Exception {
        platform.addRoom("r1", "hostpw", "pw");
        platform.start();
        System.setProperty(GLConfig.API_URL_PROPERTY, platform.apiUrl());
        // Init runs after the URL property is set, so pub's session reaches this check's platform.
        js(INIT);
    }

    @After
    public void stopAll() throws Exception {
        bridge.run(Collections.emptyList());
        platform.stop();
    }

    /** Runs a script line of instance "pub" (unless it names another); gives its first line. */
    private JSONObject js(String line) throws Exception {
        JSONObject step = new JSONObject(line);
        // as is set to pub only when the step has no as key, so a step such as {as:'viewer', ...}
        // goes to that instance unchanged. put changes the parsed step in place.
        List<JSONObject> lines = bridge.step(step.has("as") ? step : step.put("as", "pub"));
        return lines.isEmpty() ? null : lines.get(0);
    }

    private List<JSONObject> listen(String as, String name) throws Exception {
        // The list is synchronized because the callback can add while the test thread reads. The
        // module is found by instance name alone and its addEventListener is called by reflection,
        // so this works for the chat and publisher instances alike.
        List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
        UZModule module = bridge.module(as, null);
        module.getClass().getMethod("jsmethod_addEventListener", UZModuleContext.class).invoke(module,
                new UZModuleContext(new JSONObject().put("name", name), module,
                        (ok, ret, err, delete) -> events.add(ret == null ? new JSONObject() : ret)));
        return events;
    }

    /**
     * Gives a path inside this check's temporary folder; the file itself is not created here.
     */
    private String file(String name) {
        return new File(dir.getRoot(), name).getPath();
    }

    @Test
    public void loginIsRefusedWhileAnotherPublisherHoldsTheRoomUntilForced() throws Exception {
        // A second publisher is built directly from GLRoomSession and GLRoomPublisher, outside the
        // bridge, with the same host password. It takes the room first.
        GLRoomSession session = new GLRoomSession("r1", "hostpw", "Other");
        session.authenticate();
        GLRoomPublisher other = new GLRoomPublisher(session);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy implements every Listener method and records only each method's name.
        // This lets the check confirm that exactly one callback fired, and which one.
        other.setListener((GLRoomPublisher.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GLRoomPublisher.Listener.class}, (p, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        List<Integer> otherLogin = new ArrayList<>();
        // The loop waits for the rival's login code, and only 200 is accepted.
        other.login(false, (code, result) -> otherLogin.add(code));
        bridge.loop(5000, (List) otherLogin);
        assertEquals(Collections.singletonList(200), otherLogin);

        // While the rival holds the room, pub's plain login gives 1011. With force:true it
        // succeeds, and the rival hears onPublisherForcelogout and nothing else.
        assertEquals(1011, js("{call:'login'}").getJSONObject("err").getInt("code"));
        assertTrue(js("{call:'login', args:{force:true}, for:500}").getBoolean("success"));
        assertEquals(Collections.singletonList("onPublisherForcelogout"), heard);

        // a second init releases the first publisher, and with it the room
        js(INIT);
        // No force is passed, so success here is what shows the release.
        assertTrue(js("{call:'login'}").getBoolean("success"));
    }

    @Test
    public void previewShowsInTheWindowAndReadsBackItsSettings() throws Exception {
        // The front position opens camera id 1 and switchCamera moves to id 0, both read through
        // ShadowCamera. The preview view must be the last child added to the web view's window.
        assertTrue(js("{call:'startPreview', args:{position:'front', rect:{x:0, y:0, w:320, h:180}}}").getBoolean("success"));
        ViewGroup window = bridge.webView.window;
        assertTrue(window.getChildAt(window.getChildCount() - 1) instanceof GLVideoView);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        js("{call:'switchCamera', wait:0}");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        js("{call:'setTorchOn', args:{on:true}, wait:0}");
        js("{call:'setMirrored', args:{mirrored:true}, wait:0}");
        js("{call:'setMute', args:{mute:true}, wait:0}");
        js("{call:'setFilter', args:{filter:'smoothSkin'}, wait:0}");
        js("{call:'setSmoothSkinFactor', args:{factor:0.25}, wait:0}");
        // Each setter runs with wait 0 and no reply is read; the getters below must read every
        // value back.
        js("{call:'setVideoPreset', args:{width:320, height:180, fps:10, bps:400000}, wait:0}");
        assertTrue(js("{call:'getTorchStatus'}").getJSONObject("ret").getBoolean("on"));
        assertTrue(js("{call:'isMirrored'}").getJSONObject("ret").getBoolean("mirrored"));
        assertTrue(js("{call:'getMuteStatus'}").getJSONObject("ret").getBoolean("mute"));
        assertEquals("smoothSkin", js("{call:'getFilter'}").getJSONObject("ret").getString("filter"));
        assertEquals(0.25, js("{call:'getSmoothSkinFactor'}").getJSONObject("ret").getDouble("factor"), 0);
        // The preset is compared as JSON text, so the key order width, height, bps, fps is part of
        // the check.
        assertEquals("{\"width\":320,\"height\":180,\"bps\":400000,\"fps\":10}",
                js("{call:'getVideoPreset'}").getJSONObject("ret").toString());
        // After stop, the torch reads as off again.
        js("{call:'stop', wait:0}");
        assertFalse(js("{call:'getTorchStatus'}").getJSONObject("ret").getBoolean("on"));
    }

    @Test
    public void publishAfterLoginPushesToTheIngestPoint() throws Exception {
        // Listeners are registered before the first publish. A publish without login emits error
        // -107, and unpublish ends that attempt before the real one.
        List<JSONObject> errors = listen("pub", "error");
        List<JSONObject> connected = listen("pub", "connected");
        js("{call:'publish', wait:500}");
        assertEquals(-107, errors.get(0).getInt("code"));
        js("{call:'unpublish', wait:0}");
        js("{call:'login'}");
        js("{call:'publish', wait:0}");
        bridge.loop(5000, connected);
        // An extra 1500 ms after connecting lets getInfo report a nonzero bit rate and a
        // connection time of at least 1000 ms.
        bridge.loop(1500, null);
        JSONObject info = js("{call:'getInfo'}").getJSONObject("ret");
        assertTrue(info.getLong("bps") > 0);
        assertTrue(info.getLong("connectionTime") >= 1000);
        // The platform must have received exactly one push.
        assertEquals(1, platform.ingested.size());
        js("{call:'unpublish', wait:300}");
        // After unpublish the bit rate reads 0, and the error list still holds only the -107 from
        // before login.
        assertEquals(0, js("{call:'getInfo'}").getJSONObject("ret").getLong("bps"));
        assertEquals(1, errors.size());
    }

    @Test
    public void aDroppedPushIsTriedAgainThenFails() throws Exception {
        List<JSONObject> connected = listen("pub", "connected");
        List<JSONObject> disconnected = listen("pub", "disconnected");
        List<JSONObject> reconnecting = listen("pub", "reconnecting");
        List<JSONObject> errors = listen("pub", "error");
        js("{call:'login'}");
        js("{call:'publish', wait:0}");
        bridge.loop(5000, connected);
        // The whole platform stops in the middle of the push. Within the 8000 ms wait for an
        // error, this gives one disconnected, exactly three reconnecting events, and then error
        // -102.
        platform.stop();
        bridge.loop(8000, errors);
        assertEquals(1, disconnected.size());
        assertEquals(3, reconnecting.size());
        assertEquals(-102, errors.get(0).getInt("code"));
    }

    @Test
    public void endRecordingUnderTwoMinutesGives109() throws Exception {
        List<JSONObject> connected = listen("pub", "connected");
        js("{call:'login'}");
        js("{call:'publish', wait:0}");
        bridge.loop(5000, connected);
        // Recording is ended straight after it begins, and endRecording answers with -109.
        js("{call:'beginRecording', wait:0}");
        assertEquals(-109, js("{call:'endRecording'}").getJSONObject("err").getInt("code"));
    }

    @Test
    public void recordingsAreMergedWithTheirSoundOrTheMusic() throws Exception {
        js("{call:'startPreview', args:{position:'back'}}");
        // Records for about 700 ms. finishRecording then returns a new path, removes rec.mp4,
        // writes a thumbnail and reports a duration of at least 600 ms.
        js("{call:'startRecording', args:{path:'" + file("rec.mp4") + "'}, wait:700}");
        JSONObject finished = js("{call:'finishRecording'}").getJSONObject("ret");
        assertNotEquals(file("rec.mp4"), finished.getString("path"));
        assertTrue(new File(finished.getString("path")).exists());
        assertFalse(new File(file("rec.mp4")).exists());
        assertTrue(new File(finished.getString("thumbnail")).exists());
        assertTrue(finished.getLong("duration") >= 600);

        // The second clip records without the mic and is ended by stop, not finishRecording. It is
        // then used under its own path, b.mp4, in the merge.
        js("{call:'startRecording', args:{path:'" + file("b.mp4") + "', enableMic:false}, wait:500}");
        js("{call:'stop', wait:0}");
        String videos = "videoFiles:['" + finished.getString("path") + "', '" + file("b.mp4") + "']";
        // Merging the finished clip with b.mp4 writes to the given output. The result lasts longer
        // than the first clip alone.
        JSONObject merged = js("{call:'startVideoMerge', args:{" + videos + ", output:'" + file("m.mp4") + "'}}").getJSONObject("ret");
        assertEquals(file("m.mp4"), merged.getString("path"));
        assertTrue(merged.getLong("duration") > finished.getLong("duration"));

        // A media step, with no module call, gives the song URL a duration of 60000 ms before the
        // music merge uses it.
        js("{media:'http://example.invalid/song.mp3', duration:60000}");
        JSONObject withMusic = js("{call:'startVideoMerge', args:{" + videos + ", output:'" + file("music.mp4")
                + "', musicFile:'http://example.invalid/song.mp3', startTime:1000}}").getJSONObject("ret");
        // Music added from 1000 ms keeps the merged duration the same but makes the file larger
        // than the plain merge.
        assertEquals(merged.getLong("duration"), withMusic.getLong("duration"));
        assertTrue(new File(file("music.mp4")).length() > new File(file("m.mp4")).length());
    }

    @Test
    public void musicPlaysUntilItFinishesAndAMissingFileFails() throws Exception {
        js("{call:'startPreview', args:{position:'back'}}");
        // The media step sets the song to 2000 ms, which getMusicDuration reads back below.
        js("{media:'http://example.invalid/song.mp3', duration:2000}");
        List<JSONObject> started = listen("pub", "playerDidStartPlaying");
        List<JSONObject> finished = listen("pub", "playerDidFinishPlaying");
        List<JSONObject> errors = listen("pub", "playerError");
        js("{call:'startPlayMusic', args:{path:'http://example.invalid/song.mp3', musicVolume:0.25}, wait:0}");
        // playerDidStartPlaying fires once, and the 0.25 music volume reads back through
        // getVolume.
        assertEquals(1, started.size());
        assertEquals(0.25, js("{call:'getVolume'}").getJSONObject("ret").getDouble("musicVolume"), 0);
        assertEquals(2000, js("{call:'getMusicDuration'}").getJSONObject("ret").getInt("musicDuration"));
        js("{call:'pauseMusic', wait:0}");
        // The seek happens while the music is paused. After 300 ms the position must be exactly
        // 1500.
        js("{call:'seekMusic', args:{seekTo:1500}, wait:0}");
        bridge.loop(300, null);
        assertEquals(1500, js("{call:'getMusicPosition'}").getJSONObject("ret").getInt("musicPosition"));
        js("{call:'setMusicPlaySpeed', args:{speedLevel:2}, wait:0}");
        assertEquals(2, js("{call:'getMusicPlaySpeed'}").getJSONObject("ret").getInt("speedLevel"));
        js("{call:'resumeMusic', wait:0}");
        // Resuming at 1500 of 2000 ms leaves 500 ms of song, well inside the 2000 ms wait for
        // playerDidFinishPlaying.
        bridge.loop(2000, finished);
        assertEquals(1, finished.size());
        // A URL that no media step has set up fails with playerError code 216.
        js("{call:'startPlayMusic', args:{path:'http://example.invalid/missing.mp3'}, wait:0}");
        assertEquals(216, errors.get(0).getInt("code"));
    }

    @Test
    public void theInviteReachesTheViewerWhoseAnswersComeBack() throws Exception {
        // an invite before login fails and leaves the slot free
        js("{call:'inviteUser', args:{account:'x'}, wait:0}");
        js("{call:'login'}");
        // The viewer is a chat-module instance in the same bridge, joining with the viewer
        // password.
        js("{module:'apicloud.live.gotye.com.gotyelivechat.TaldelorLiveChat', as:'viewer', call:'init', wait:0,"
                + " args:{session:{roomId:'r1', password:'pw', nickname:'Viewer'}}}");
        String viewer = js("{as:'viewer', call:'login'}").getJSONObject("ret").getString("account");
        List<JSONObject> received = listen("viewer", "receiveMsg");
        List<JSONObject> accepted = listen("pub", "acceptCall");
        List<JSONObject> denied = listen("pub", "denyCall");
        // The invite reaches the viewer as a message whose extra is JSON holding event 101.
        js("{call:'inviteUser', args:{account:'" + viewer + "'}, wait:0}");
        bridge.loop(3000, received);
        assertEquals(101, new JSONObject(received.get(0).getString("extra")).getInt("event"));
        // The viewer answers with a type 3 message whose extra holds event 102. pub reports this
        // as acceptCall, with the viewer's nickname as sendName.
        js("{as:'viewer', call:'sendMessage', args:{text:'yes', type:3, extra:'{\"event\":102}'}}");
        bridge.loop(3000, accepted);
        assertEquals("Viewer", accepted.get(0).getString("sendName"));

        // After endPeerConnection a new invite goes out, and an answer holding event 103 gives
        // exactly one denyCall.
        js("{call:'endPeerConnection', wait:0}");
        js("{call:'inviteUser', args:{account:'" + viewer + "'}, wait:0}");
        js("{as:'viewer', call:'sendMessage', args:{text:'no', type:3, extra:'{\"event\":103}'}}");
        bridge.loop(3000, denied);
        assertEquals(1, denied.size());
        bridge.loop(300, null);
        // The viewer receives three messages in order: the first invite, then one holding event
        // 104 that comes from endPeerConnection, then the second invite.
        assertEquals(3, received.size());
        assertEquals(104, new JSONObject(received.get(1).getString("extra")).getInt("event"));
    }
}
