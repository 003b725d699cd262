package apicloud.live.gotye.com.gotyelivecore;

import com.taldelor.live.core.GLRoomSession;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/** Makes the room session that the JS side describes. */
public class GotyeLiveCore {
    /** The session object under the "session" argument. */
    public static GLRoomSession findSession(UZModuleContext moduleContext) {
        // An absent or non-object "session" gives null.
        return findSession(moduleContext.optJSONObject("session"));
    }

    /**
     * From {roomId, password, nickname}: a session, authenticated before it is returned (invalid
     * when the platform refuses it); null without a session object.
     */
    public static GLRoomSession findSession(JSONObject session) {
        if (session == null) {
            return null;
        }
        // A missing key becomes an empty string.
        GLRoomSession roomSession = new GLRoomSession(session.optString("roomId"),
                session.optString("password"), session.optString("nickname"));
        roomSession.authenticate();
        return roomSession;
    }
}
