/*
 * Connects a SocketIOClient to a local LivePlatform's chat server, sends a request that is never
 * answered, then stops the platform. Listener and callback events go into one blocking queue, so
 * the test checks their order: the pending request fails with -102 before the disconnect is
 * reported. Each poll waits up to 10 seconds and gives null on timeout, which fails the assertion.
 */
package com.taldelor.live.core.socketIO;

import static org.junit.Assert.assertEquals;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

import liveplatform.LivePlatform;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketIOClientTest {
    /** A request the chat server leaves unanswered. */
    static class UnansweredRequest extends BaseSocketRequest {
        UnansweredRequest() {
            super("unanswered");
        }
    }

    @Test
    public void requestStillWaitingFailsWhenTheLinkDrops() throws Exception {
        LivePlatform platform = new LivePlatform(0, 0);
        platform.start();
        // Events arrive on the client's threads, hence a thread-safe queue.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        SocketIOClient client = new SocketIOClient(platform.chat.url());
        client.setListener(new SocketIOClient.Listener() {
            public void onConnected(SocketIOClient c) {
                events.add("connected");
            }

            public void onConnectFailed(SocketIOClient c) {
            }

            public void onReconnecting(SocketIOClient c) {
            }

            public void onReconnectError(SocketIOClient c, String error) {
            }

            public void onDisconnected(SocketIOClient c, String reason) {
                events.add("disconnected");
            }

            public void onForceLogout(SocketIOClient c) {
            }

            public void onReceiveNotify(SocketIOClient c, BaseSocketNotify notify) {
            }
        });
        client.connect();
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
        // No answer comes for this request, so the callback stays pending until the link drops.
        client.emitPacket(new UnansweredRequest(), new SocketIOClient.SocketClientCallback<BaseSocketACK>() {
            public void onSuccess(SocketIOClient c, BaseSocketACK response) {
                events.add("answered");
            }

            public void onFailure(SocketIOClient c, int code, String message) {
                events.add("failed " + code);
            }
        });
        // Stopping the platform is what drops the link while the request is still waiting.
        platform.stop();
        assertEquals("failed -102", events.poll(10, TimeUnit.SECONDS));
        assertEquals("disconnected", events.poll(10, TimeUnit.SECONDS));
        client.disconnect();
    }
}
