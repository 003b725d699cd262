package com.taldelor.live.chat;

import static org.junit.Assert.assertEquals;

import apicloud.live.gotye.com.gotyelivechat.TaldelorLiveChat;

import bridge.Bridge;

import com.taldelor.live.core.GLConfig;

import liveplatform.LivePlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The session's error paths, through the chat module. */
@RunWith(RobolectricTestRunner.class)
public class GLChatSessionTest {
    private final Bridge bridge = new Bridge();
    private final LivePlatform platform = new LivePlatform(0, 0);

    @Before
    public void startPlatform() throws Exception {
        platform.addRoom("r1", "hostpw", "pw");
        platform.start();
        System.setProperty(GLConfig.API_URL_PROPERTY, platform.apiUrl());
    }

    @After
    public void stopAll() throws Exception {
        bridge.run(Collections.emptyList());
        platform.stop();
    }

    private JSONObject call(String method, JSONObject args) throws Exception {
        return bridge.step(new JSONObject().put("module", TaldelorLiveChat.class.getName()).put("call", method)
                .put("wait", method.equals("init") || method.equals("logout") ? 0 : 5000).put("args", args))
                .stream().findFirst().orElse(null);
    }

    private void init(String password) throws Exception {
        call("init", new JSONObject().put("session",
                new JSONObject().put("roomId", "r1").put("password", password).put("nickname", "n")));
    }

    private int errorCode(String method) throws Exception {
        return call(method, new JSONObject("{text:'hi'}")).getJSONObject("err").getInt("code");
    }

    @Test
    public void wrongPasswordGives401() throws Exception {
        init("wrong");
        assertEquals(401, errorCode("login"));
    }

    @Test
    public void noServerUrlGives105() throws Exception {
        init("pw");
        platform.stop();
        assertEquals(-105, errorCode("login"));
    }

    @Test
    public void loginWithoutALinkGives102() throws Exception {
        init("pw");
        call("login", new JSONObject());
        platform.chat.stop();
        assertEquals(-102, errorCode("login"));
    }

    @Test
    public void requestAfterLogoutGives103() throws Exception {
        init("pw");
        call("login", new JSONObject());
        call("logout", new JSONObject());
        assertEquals(-103, errorCode("sendText"));
    }
}
