package com.taldelor.live.core;

import com.taldelor.live.core.api.callback.ApiCallback;
import com.taldelor.live.core.api.client.ApiClient;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;

import org.json.JSONObject;

/** Platform settings: the web API's address, the app key, server URLs, app token and server time. */
public class GLConfig {
    public interface Callback<T> {
        void onCallback(T result, int code);
    }

    /** The system property that holds the web API's address, e.g. http://127.0.0.1:41000 */
    public static final String API_URL_PROPERTY = "live.api.url";

    public static String appkey;
    /** Server time less local time, learned when a room session authenticates. */
    static long timeOffset;
    private static final ApiClient client = new ApiClient();

    public static String getApiUrl() {
        // Null when the property is not set.
        return System.getProperty(API_URL_PROPERTY);
    }

    /** The room's socket servers; null and the API's code when they cannot be had. */
    public static void getServerUrl(GLRoomSession session, final Callback<ServerUrl> callback) {
        // The session must already hold an auth token; the body is an empty JSON object.
        client.send("/serverUrl", session.getAuthToken().getAccessToken(), "{}", new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject answer) {
                // Any code other than 200 gives null together with that code.
                callback.onCallback(code == 200 ? new ServerUrl(answer) : null, code);
            }
        });
    }

    /** A token for the app key, for calls made without a room. */
    public static void getAppToken(final Callback<AuthToken> callback) {
        // No access token is sent; appkey must be set before this call.
        client.send("/appAuth", null, ApiClient.body("appkey", appkey), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject answer) {
                callback.onCallback(code == 200 ? new AuthToken(answer) : null, code);
            }
        });
    }

    public static long getCurrentTimeMillis() {
        // timeOffset starts at 0, so until a room session authenticates this is plain local time.
        return System.currentTimeMillis() + timeOffset;
    }
}
