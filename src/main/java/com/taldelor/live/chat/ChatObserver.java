package com.taldelor.live.chat;

/** Events of a chat session, on the main thread. */
public interface ChatObserver {
    /**
     * Each event names its session, so one observer can serve several sessions.
     */
    void onDisconnected(GLChatSession session);

    void onReloginSuccess(GLChatSession session);

    void onRelogining(GLChatSession session);

    void onReloginFailed(GLChatSession session);

    void onForceLogout(GLChatSession session);

    void onReceiveMessage(GLChatSession session, Message message);
}
