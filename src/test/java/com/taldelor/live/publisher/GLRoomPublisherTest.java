/*
 * Robolectric tests of GLRoomPublisher against a local LivePlatform holding room r1, whose API URL
 * is passed through a system property. The first test drives publish into each refusal in turn and
 * reads the first code its listener reports: wrong password 401, not logged in -107, still busy
 * -106, another session already publishing -101, server stopped -103. The second checks that a
 * login given up by logout or release right after it starts produces no callback and no uncaught
 * exception on any thread.
 */
package com.taldelor.live.publisher;

import static org.junit.Assert.assertEquals;

import bridge.Bridge;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;

import liveplatform.LivePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLRoomPublisherTest {
    private final Bridge bridge = new Bridge();
    private final LivePlatform platform = new LivePlatform(0, 0);
    /**
     * The listener reports from other threads, so the list is synchronized.
     */
    private final List<Integer> errors = Collections.synchronizedList(new ArrayList<>());

    private GLRoomPublisher publisher(String password) {
        GLRoomSession session = new GLRoomSession("r1", password, "Host");
        session.authenticate();
        GLRoomPublisher publisher = new GLRoomPublisher(session);
        // The proxy records only onPublisherError's second argument, the code; every other
        // listener call returns null.
        publisher.setListener((GLRoomPublisher.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GLRoomPublisher.Listener.class}, (p, method, args) -> {
                    if (method.getName().equals("onPublisherError")) {
                        errors.add((Integer) args[1]);
                    }
                    return null;
                }));
        return publisher;
    }

    private int publishError(GLRoomPublisher publisher) throws Exception {
        // Cleared so index 0 is this publish's first code, not an earlier one's.
        errors.clear();
        publisher.publish();
        // The errors list is handed to the loop, which runs for up to 5000; if nothing was
        // reported, get(0) throws IndexOutOfBoundsException.
        bridge.loop(5000, (List) errors);
        return errors.get(0);
    }

    @Test
    public void publishIsRefusedWithTheCodeOfTheRuleItBreaks() throws Exception {
        platform.addRoom("r1", "hostpw", "pw");
        platform.start();
        // Set before any session authenticates, so sessions reach the local platform's API.
        System.setProperty(GLConfig.API_URL_PROPERTY, platform.apiUrl());
        assertEquals(401, publishError(publisher("wrong")));

        GLRoomPublisher publisher = publisher("hostpw");
        assertEquals(-107, publishError(publisher));
        publisher.login(false, null);
        // an error keeps the publisher busy until unpublish
        assertEquals(-106, publishError(publisher));
        publisher.unpublish();

        GLRoomSession other = new GLRoomSession("r1", "hostpw", "Other");
        other.authenticate();
        // A second session in r1 sets its stream state to 1, so the next publish is refused with
        // -101.
        other.setPubStreamState(1, null);
        assertEquals(-101, publishError(publisher));
        publisher.unpublish();

        // With the platform stopped the publish cannot reach it, giving -103.
        platform.stop();
        assertEquals(-103, publishError(publisher));
    }

    @Test
    public void aLoginGivenUpWhileItsServerIsLookedUpEndsThere() throws Exception {
        platform.addRoom("r1", "hostpw", "pw");
        platform.start();
        System.setProperty(GLConfig.API_URL_PROPERTY, platform.apiUrl());
        List<Object> heard = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread without its own handler land in heard with the callback
        // codes, so an empty list means neither happened.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> heard.add(e));
        try {
            GLRoomPublisher loggedOut = publisher("hostpw");
            loggedOut.login(false, (code, result) -> heard.add(code));
            // Logged out straight after login, while its server is still being looked up.
            loggedOut.logout();
            GLRoomPublisher released = publisher("hostpw");
            released.login(false, (code, result) -> heard.add(code));
            released.release();
            bridge.loop(1000, null);
            assertEquals(Collections.emptyList(), heard);
        } finally {
            // Restored, and the platform stopped, even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            platform.stop();
        }
    }
}
