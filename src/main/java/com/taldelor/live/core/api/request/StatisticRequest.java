package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;

/** A batch of statistic events (a JSON array), sent with the room's token or an app token. */
public class StatisticRequest {
    /**
     * Already serialized JSON, sent exactly as given.
     */
    private final String body;
    private GLRoomSession roomSession;
    private String accessToken;

    public StatisticRequest(String body) {
        this.body = body;
    }

    public void setRoomSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBody() {
        return body;
    }

    public String getAccessToken() {
        // A set room session wins over accessToken, and it must already be authenticated, or
        // getAuthToken() is null.
        return roomSession != null ? roomSession.getAuthToken().getAccessToken() : accessToken;
    }
}
