package com.taldelor.live.core.model;

import org.json.JSONObject;

/** An access token issued by the platform web API. */
public class AuthToken {
    private final String accessToken;

    public AuthToken(JSONObject json) {
        // A missing key gives an empty string, not null.
        accessToken = json.optString("accessToken");
    }

    public String getAccessToken() {
        return accessToken;
    }
}
