package com.taldelor.live.core.model;

import org.json.JSONObject;

/** The socket servers of a room: chat, and the publisher's status server. */
public class ServerUrl {
    private final String chatWebServer;
    private final String statusWebServer;

    /**
     * A missing key gives an empty string, so check for empty rather than null.
     */
    public ServerUrl(JSONObject json) {
        chatWebServer = json.optString("chatWebServer");
        statusWebServer = json.optString("statusWebServer");
    }

    public String getChatWebServerUrl() {
        return chatWebServer;
    }

    public String getStatusWebServer() {
        return statusWebServer;
    }
}
