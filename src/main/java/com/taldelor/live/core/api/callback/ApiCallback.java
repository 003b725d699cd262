package com.taldelor.live.core.api.callback;

import org.json.JSONObject;

/** The answer of a web API call; this base ignores it. */
public class ApiCallback {
    /**
     * code is the HTTP status, or -102 when the API could not be reached (answer is then null).
     */
    public void onResponse(int code, JSONObject answer) {
    }
}
