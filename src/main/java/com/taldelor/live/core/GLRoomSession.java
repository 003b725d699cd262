/*
 * Holds one room's credentials and, once authenticate has succeeded, the access token that every
 * later web API call carries. authenticate blocks its caller until the API thread has handled the
 * answer, so it must run before the other calls if they are to be authorized. The other methods
 * return at once and report through Callback later. Each of them goes through post, which builds
 * the JSON body from key-value pairs and turns a 200 answer into the model object.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.callback.ApiCallback;
import com.taldelor.live.core.api.client.ApiClient;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.VideoQualityUrl;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * A room on the platform, entered with its password under a nickname. authenticate() gets the
 * room token from the web API; the other calls use it. Callbacks run on the API thread with the
 * API's code (200 on success, -102 when it cannot be reached).
 */
public class GLRoomSession {
    /**
     * result is the API code; item is the decoded answer only when result is 200 and the call
     * decodes one, otherwise null.
     */
    public interface Callback<T> {
        void onFinish(int result, T item);
    }

    private final String roomId;
    private final String password;
    private final String nickname;
    private final ApiClient client = new ApiClient();
    /**
     * Written only by authenticate's callback on the API thread, and stays null until a 200 answer
     * arrives.
     */
    private AuthToken authToken;

    public GLRoomSession(String roomId, String password, String nickname) {
        this.roomId = roomId;
        this.password = password;
        this.nickname = nickname;
    }

    /** Asks for the room token and waits for it; a refused password leaves the session invalid. */
    public void authenticate() {
        client.sendAndWait("/auth", null, ApiClient.body("roomId", roomId, "password", password,
                "nickname", nickname), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject answer) {
                if (code == 200) {
                    authToken = new AuthToken(answer);
                    // Server time minus the local clock: an answer time of 1000500 read at local
                    // time 1000000 stores 500.
                    GLConfig.timeOffset = answer.optLong("time") - System.currentTimeMillis();
                }
            }
        });
    }

    public boolean isValid() {
        // Nothing shown ever clears the token, so once true this stays true.
        return authToken != null;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setLiveStatus(LiveStatus status, LiveStopType stopType, Callback<Void> callback) {
        // The enums go out as their integer codes, so Living with Normal sends
        // {"liveStatus":1,"stopType":1}.
        post("/liveStatus", callback, null, "liveStatus", status.getValue(), "stopType", stopType.getValue());
    }

    public void getLiveContext(Callback<LiveContext> callback) {
        post("/liveContext", callback, LiveContext::new);
    }

    /** refresh asks for a new stream key. */
    public void getVideoUrl(boolean refresh, Callback<VideoQualityUrl> callback) {
        post("/videoUrl", callback, VideoQualityUrl::new, "refresh", refresh);
    }

    public void setRecordingTime(long startTime, long endTime, Callback<Void> callback) {
        post("/recordingTime", callback, null, "startTime", startTime, "endTime", endTime);
    }

    public void addPlayRecord(long startTime, long endTime, Callback<Void> callback) {
        post("/playRecord", callback, null, "startTime", startTime, "endTime", endTime);
    }

    public void setPubStreamState(int state, Callback<Void> callback) {
        post("/pubStreamState", callback, null, "state", state);
    }

    private <T> void post(String path, final Callback<T> callback, final Function<JSONObject, T> make,
                          Object... keyValues) {
        // Before a successful authenticate the token is null, and ApiClient then sends the request
        // with no Authorization header.
        client.send(path, authToken == null ? null : authToken.getAccessToken(), ApiClient.body(keyValues),
                new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject answer) {
                        if (callback != null) {
                            // A failed call, including -102, or a call with a null make, hands the
                            // callback a null item; a null callback drops the answer.
                            callback.onFinish(code, code == 200 && make != null ? make.apply(answer) : null);
                        }
                    }
                });
    }
}
