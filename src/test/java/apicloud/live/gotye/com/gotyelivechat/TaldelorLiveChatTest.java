/*
 * Drives the chat module through a script bridge, against a local live platform that hosts room r1
 * with a host password and a viewer password. Each check acts as one or more named instances,
 * calls module methods by name, and reads the first reply line's ret or err. listen hangs event
 * lists on an instance, and bridge.loop is then given time to fill them. The checks cover login
 * and logout, the error codes for a bad password, a stopped platform and a lost chat link, message
 * delivery between members, host moderation, and how listeners hear a dropped link and the
 * relogin.
 */
package apicloud.live.gotye.com.gotyelivechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bridge.Bridge;

import com.taldelor.live.core.GLConfig;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import liveplatform.LivePlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaldelorLiveChatTest {
    private final Bridge bridge = new Bridge();
    private final LivePlatform platform = new LivePlatform(0, 0);

    @Before
    public void startPlatform() throws Exception {
        platform.addRoom("r1", "hostpw", "pw");
        platform.start();
        // This is set after start and before any init, so every session created here reads this
        // platform's address from the property.
        System.setProperty(GLConfig.API_URL_PROPERTY, platform.apiUrl());
    }

    @After
    public void stopAll() throws Exception {
        bridge.run(Collections.emptyList());
        platform.stop();
    }

    /**
     * Sends one call as the named instance, with args parsed from relaxed JSON text such as
     * {text:'hi'}. It gives the first reply line, or null when the step printed none.
     */
    private JSONObject call(String as, String method, String args) throws Exception {
        List<JSONObject> lines = bridge.step(new JSONObject().put("module", TaldelorLiveChat.class.getName())
                .put("as", as).put("call", method).put("args", new JSONObject(args)));
        return lines.isEmpty() ? null : lines.get(0);
    }

    /**
     * Init runs with wait 0 and its output is ignored. The session joins room r1 with the given
     * password and takes the instance name as its nickname, so hostpw makes the host and pw makes
     * a viewer.
     */
    private void init(String as, String password) throws Exception {
        bridge.step(new JSONObject().put("module", TaldelorLiveChat.class.getName()).put("as", as).put("call", "init")
                .put("wait", 0).put("args", new JSONObject().put("session",
                        new JSONObject().put("roomId", "r1").put("password", password).put("nickname", as))));
    }

    /** Inits and logs in; gives the login's ret. */
    private JSONObject join(String as, String password) throws Exception {
        init(as, password);
        return call(as, "login", "{}").getJSONObject("ret");
    }

    /**
     * Every method gets the same args, {text:'hi'}, and the code is read from err. This throws
     * when the reply has no err object, for example when the call succeeded.
     */
    private int errorCode(String as, String method) throws Exception {
        return call(as, method, "{text:'hi'}").getJSONObject("err").getInt("code");
    }

    /** Registers a listener on the instance; its events (their ret, or {}) land in the list. */
    private List<JSONObject> listen(String as, String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // The instance is fetched from the bridge so the listener can be registered on it
        // directly. Additions lock the list itself, because the callback and the test thread both
        // touch it.
        TaldelorLiveChat module = (TaldelorLiveChat) bridge.module(as, TaldelorLiveChat.class.getName());
        module.jsmethod_addEventListener(new UZModuleContext(new JSONObject().put("name", name), module,
                (ok, ret, err, delete) -> {
                    synchronized (events) {
                        // A null ret becomes an empty object, so an event without data still
                        // counts toward size().
                        events.add(ret == null ? new JSONObject() : ret);
                    }
                }));
        return events;
    }

    @Test
    public void loginGivesTheUserAndLogoutForgetsIt() throws Exception {
        JSONObject user = join("host", "hostpw");
        assertEquals("host", user.getString("nickname"));
        // currentLoginUser must give back the same object that login returned, compared as JSON
        // text.
        assertEquals(user.toString(), call("host", "currentLoginUser", "{}").getJSONObject("ret").toString());
        // The step has no module key, so it relies on the bridge finding the instance by its as
        // name alone.
        bridge.step(new JSONObject().put("as", "host").put("call", "logout").put("wait", 0));
        // After logout the user object has no account, and sending text fails with -103.
        assertFalse(call("host", "currentLoginUser", "{}").getJSONObject("ret").has("account"));
        assertEquals(-103, errorCode("host", "sendText"));
    }

    @Test
    public void aReleasedSessionEndsItsStatisticThread() throws Exception {
        init("a", "pw");
        // Live threads named GLStatistic are counted after the first init. Two more inits must
        // leave that count unchanged once the loop has run, which shows that each re-init releases
        // the previous session's thread.
        long threads = statisticThreads();
        init("a", "pw");
        init("a", "pw");
        bridge.loop(300, null);
        assertEquals(threads, statisticThreads());
    }

    private static long statisticThreads() {
        // This counts every thread in the JVM by exact name. A thread left over from an earlier
        // check would shift both counts equally, so the comparison still holds.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("GLStatistic")).count();
    }

    // the session's error paths
    @Test
    public void wrongPasswordGives401() throws Exception {
        init("a", "wrong");
        // A wrong password makes login fail with 401.
        assertEquals(401, errorCode("a", "login"));
    }

    @Test
    public void noServerUrlGives105() throws Exception {
        init("a", "pw");
        // The platform stops between init and login, so login reports -105.
        platform.stop();
        assertEquals(-105, errorCode("a", "login"));
    }

    @Test
    public void loginWithoutALinkGives102() throws Exception {
        join("a", "pw");
        // Only platform.chat stops, while the rest stays up. A second login after a successful
        // join then gives -102.
        platform.chat.stop();
        assertEquals(-102, errorCode("a", "login"));
    }

    @Test
    public void messagesReachTheOtherMembersListener() throws Exception {
        // Both accounts come from the login ret, so sendId and recvId can be matched against them
        // below.
        String hostAccount = join("host", "hostpw").getString("account");
        String viewerAccount = join("viewer", "pw").getString("account");
        // The listener is registered after both joins and only on the host, so each of the
        // viewer's three sends should arrive exactly once.
        List<JSONObject> received = listen("host", "receiveMsg");
        call("viewer", "sendText", "{text:'hello', extra:'e1'}");
        call("viewer", "sendNotify", "{notify:'joined', extra:'e2'}");
        call("viewer", "sendMessage", "{text:'typed', extra:'e3', type:3}");
        bridge.loop(300, null);
        assertEquals(3, received.size());
        String[] texts = {"hello", "joined", "typed"};
        // sendText arrives as type 1, while sendNotify and sendMessage with type 3 both arrive as
        // type 3.
        int[] types = {1, 3, 3};
        // Order matters here: the i-th event must match the i-th send, with extras e1 to e3.
        for (int i = 0; i < 3; i++) {
            JSONObject message = received.get(i);
            assertEquals(texts[i], message.getString("text"));
            assertEquals("e" + (i + 1), message.getString("extra"));
            assertEquals(types[i], message.getInt("type"));
            assertEquals(viewerAccount, message.getString("sendId"));
            assertEquals(hostAccount, message.getString("recvId"));
        }
    }

    @Test
    public void hostListsCountsMutesAndKicksOut() throws Exception {
        join("host", "hostpw");
        String viewer = join("viewer", "pw").getString("account");
        JSONObject list = call("host", "queryUserList", "{index:0, total:10}").getJSONObject("ret");
        assertEquals(2, list.getJSONArray("users").length());
        // The viewer is second in the list, at index 1, having joined after the host.
        assertEquals(viewer, list.getJSONArray("users").getJSONObject(1).getString("account"));
        assertEquals(2, call("host", "getRoomMemberCount", "{}").getJSONObject("ret").getInt("count"));

        call("host", "mute", "{muted:true, account:'" + viewer + "'}");
        // Once the host has muted the viewer's account, the viewer's sendText fails with 1003.
        assertEquals(1003, call("viewer", "sendText", "{text:'hi'}").getJSONObject("err").getInt("code"));

        List<JSONObject> forced = listen("viewer", "forceLogout");
        assertEquals(true, call("host", "kickoutUser", "{account:'" + viewer + "'}").getBoolean("success"));
        // The kick must succeed, and exactly one forceLogout must reach the viewer's listener
        // within the 3000 ms loop.
        bridge.loop(3000, forced);
        assertEquals(1, forced.size());
    }

    @Test
    public void listenersHearTheLinkDropAndTheRelogin() throws Exception {
        join("host", "hostpw");
        List<JSONObject> disconnected = listen("host", "disconnected");
        List<JSONObject> reconnecting = listen("host", "reconnecting");
        List<JSONObject> relogin = listen("host", "reloginSuccess");
        // Stopping only the chat side drops the link. The host must hear disconnected exactly once
        // and reconnecting at least once.
        platform.chat.stop();
        bridge.loop(3000, disconnected);
        bridge.loop(5000, reconnecting);
        assertEquals(1, disconnected.size());
        assertFalse(reconnecting.isEmpty());
        // After the restart, reloginSuccess fires exactly once. The member count is 1, since only
        // the host joined the room in this check.
        platform.chat.start();
        bridge.loop(10000, relogin);
        assertEquals(1, relogin.size());
        assertEquals(1, call("host", "getRoomMemberCount", "{}").getJSONObject("ret").getInt("count"));
    }
}
