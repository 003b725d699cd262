/*
 * Bridges a JavaScript page to a live-room chat session. Each jsmethod_ call reads its arguments
 * from a UZModuleContext and forwards them to the one GLChatSession created by jsmethod_init. It
 * then reports the acknowledgement through sendCallback, which turns code 200 into success and any
 * other code into an error object. Session events arrive through the ChatObserver methods, and
 * dispatchEvent fans them out to every context registered under the matching name in mEventMap.
 * jsmethod_init must run before the session calls, and clean releases the session and drops all
 * listeners.
 */
package apicloud.live.gotye.com.gotyelivechat;

import android.text.TextUtils;

import apicloud.live.gotye.com.gotyelivecore.GotyeLiveCore;

import com.taldelor.live.chat.Ack;
import com.taldelor.live.chat.ChatObserver;
import com.taldelor.live.chat.GLChatSession;
import com.taldelor.live.chat.GetMemberCountAck;
import com.taldelor.live.chat.LoginAck;
import com.taldelor.live.chat.Message;
import com.taldelor.live.chat.NotifyMessage;
import com.taldelor.live.chat.SendMsgAck;
import com.taldelor.live.chat.TextMessage;
import com.taldelor.live.core.GLRoomSession;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldelorLiveChat extends UZModule implements ChatObserver {
    /**
     * Set only by jsmethod_init and cleared by clean; every session call dereferences it, so these
     * calls need init to have run first.
     */
    private GLChatSession mChatSession;
    /**
     * Maps an event name to the contexts waiting for it; the list keeps every registration,
     * including repeats of the same context.
     */
    private Map<String, List<UZModuleContext>> mEventMap = new HashMap<>();

    public TaldelorLiveChat(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_init(final UZModuleContext moduleContext) {
        // Releases any earlier session and clears listeners first, so a second init leaves only
        // the new session observed and no listeners from before.
        clean();

        GLRoomSession roomSession = GotyeLiveCore.findSession(moduleContext);
        mChatSession = new GLChatSession(roomSession);
        // Registering this module as observer is what routes disconnect, relogin and message
        // events into dispatchEvent.
        mChatSession.addObserver(this);
    }

    public void jsmethod_login(final UZModuleContext moduleContext) {
        mChatSession.login(new Ack<LoginAck>() {
            @Override
            public void ack(LoginAck loginAck) {
                // The ack itself is passed so that convertToJson can take the account and nickname
                // from it, on error as well as on success.
                sendCallback(moduleContext, loginAck.getCode(), loginAck, true);
            }
        });
    }

    public void jsmethod_logout(final UZModuleContext moduleContext) {
        // Gives no callback to the page, unlike the other session calls.
        mChatSession.logout();
    }

    public void jsmethod_sendText(final UZModuleContext moduleContext) {
        String content = moduleContext.optString("text");
        String extra = moduleContext.optString("extra");

        // Empty or missing text sends nothing and never calls back, so the page gets no reply at
        // all in that case.
        if(!TextUtils.isEmpty(content)) {
            TextMessage message = new TextMessage();
            message.setText(content);
            message.setExtra(extra);

            mChatSession.sendMessage(message, new Ack<SendMsgAck>() {
                @Override
                public void ack(SendMsgAck sendMsgAck) {
                    // Null data means the page receives only the outcome, and on failure only the
                    // error code and description.
                    sendCallback(moduleContext, sendMsgAck.getCode(), null, true);
                }
            });
        }
    }

    public void jsmethod_queryUserList(final UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index");
        // The page's "total" argument is passed through unchanged as the page size.
        int pageSize = moduleContext.optInt("total");
        mChatSession.queryUserList(index, pageSize, new GLChatSession.Callback<JSONObject>() {
            @Override
            public void onCallback(int code, JSONObject object) {
                // Only code 200 reaches the page; a failed query is dropped and produces no
                // callback.
                if(code == 200) {
                    sendCallback(moduleContext, code, object, true);
                }
            }
        });
    }

    public void jsmethod_mute(final UZModuleContext moduleContext) {
        boolean mute = moduleContext.optBoolean("muted");
        String userId = moduleContext.optString("account");
        mChatSession.muteUser(mute, userId, new GLChatSession.Callback<Void>() {
            @Override
            public void onCallback(int code, Void object) {
                // As with queryUserList, any non-200 code yields no callback.
                if(code == 200) {
                    sendCallback(moduleContext, code, object, true);
                }
            }
        });
    }

    public void jsmethod_kickoutUser(final UZModuleContext moduleContext) {
        String userId = moduleContext.optString("account");
        mChatSession.kickoutUser(userId, new GLChatSession.Callback<Void>() {
            @Override
            public void onCallback(int code, Void object) {
                // As with queryUserList, any non-200 code yields no callback.
                if(code == 200) {
                    sendCallback(moduleContext, code, object, true);
                }
            }
        });
    }

    public void jsmethod_sendNotify(final UZModuleContext moduleContext) {
        String content = moduleContext.optString("notify");
        String extra = moduleContext.optString("extra");

        // Same empty-content rule as jsmethod_sendText: nothing is sent and no reply is given.
        if(!TextUtils.isEmpty(content)) {
            NotifyMessage message = new NotifyMessage();
            message.setText(content);
            message.setExtra(extra);

            mChatSession.sendMessage(message, new Ack<SendMsgAck>() {
                @Override
                public void ack(SendMsgAck sendMsgAck) {
                    sendCallback(moduleContext, sendMsgAck.getCode(), null, true);
                }
            });
        }
    }

    public void jsmethod_sendMessage(final UZModuleContext moduleContext) {
        String content = moduleContext.optString("text");
        String extra = moduleContext.optString("extra");
        final int type = moduleContext.optInt("type");

        if(!TextUtils.isEmpty(content)) {
            // An anonymous subclass lets the caller choose any message type number instead of the
            // fixed type of TextMessage or NotifyMessage.
            Message message = new Message() {
                @Override
                public int getMessageType() {
                    return type;
                }
            };
            message.setText(content);
            message.setExtra(extra);

            mChatSession.sendMessage(message, new Ack<SendMsgAck>() {
                @Override
                public void ack(SendMsgAck sendMsgAck) {
                    sendCallback(moduleContext, sendMsgAck.getCode(), null, true);
                }
            });
        }
    }

    public void jsmethod_getRoomMemberCount(final UZModuleContext moduleContext) {
        mChatSession.getRoomMemberCount(new Ack<GetMemberCountAck>() {
            @Override
            public void ack(GetMemberCountAck getMemberCountAck) {
                sendCallback(moduleContext, getMemberCountAck.getCode(), getMemberCountAck, true);
            }
        });
    }

    public void jsmethod_currentLoginUser(final UZModuleContext moduleContext) {
        // Always reports success; the session's account and nickname come from convertToJson's
        // GLChatSession branch, and a null session gives null data.
        sendCallback(moduleContext, 200, mChatSession, true);
    }

    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        String eventName = moduleContext.optString("name");

        if(!TextUtils.isEmpty(eventName)) {
            List<UZModuleContext> list = mEventMap.get(eventName);
            if(list == null) {
                list = new ArrayList<>();
                mEventMap.put(eventName, list);
            }
            // No duplicate check: registering the same name twice makes dispatchEvent deliver each
            // event twice.
            list.add(moduleContext);
        }
    }

    public void jsmethod_removeEventListener(final UZModuleContext moduleContext) {
        String eventName = moduleContext.optString("name");

        if(!TextUtils.isEmpty(eventName)) {
            // Drops every listener for that name at once, not just this context's registration.
            mEventMap.remove(eventName);
        }
    }

    public void jsmethod_removeAllEventListeners(final UZModuleContext moduleContext) {
        mEventMap.clear();
    }

    @Override
    protected void onClean() {
        super.onClean();
        // The module teardown path reuses clean, so the session is released even if the page never
        // calls logout.
        clean();
    }

    private void clean() {
        if(mChatSession != null) {
            mChatSession.release();
            mChatSession = null;
        }

        mEventMap.clear();
    }

    /**
     * Code 200 is the only success value. For example, code 1003 calls error with the converted
     * data plus {code: 1003, description} built by getError. removeFlag is handed through to the
     * context unchanged.
     */
    private static void sendCallback(final UZModuleContext moduleContext, int code, Object object, boolean removeFlag) {
        JSONObject result = convertToJson(object);

        if(code == 200) {
            moduleContext.success(result, removeFlag);
        } else {
            JSONObject err = getError(code);
            moduleContext.error(result, err, removeFlag);
        }
    }

    private static JSONObject getError(int code) {
        JSONObject err = new JSONObject();
        try {
            err.put("code", code);
            err.put("description", getErrorDescription(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return err;
    }

    private static String getErrorDescription(int code) {
        String msg;
        switch (code) {
            case -102:
                msg = "网络错误";
                break;
            case -103:
                msg = "用户未登录";
                break;
            case -105:
                msg = "获取服务器地址失败";
                break;
            case 1001:
                msg = "无操作权限";
                break;
            case 1005:
                msg = "消息内容和附加字段都为空";
                break;
            case 1007:
                msg = "无效TARGET_ID";
                break;
            case 1003:
                msg = "已被禁言";
                break;
            case 1009:
                msg = "已经被禁止登陆";
                break;
            case 401:
                msg = "无效token";
                break;
            case 403:
                msg = "无效角色,只有聊天室role可以登陆";
                break;
            case 500:
                msg = "系统异常";
                break;
            // A code without a case, such as the 300 sent by onReloginFailed, gets the generic
            // text with the number appended.
            default:
                msg = "未知错误: " + code;
                break;
        }

        return msg;
    }

    private static JSONObject convertToJson(Object object) {
        JSONObject result = null;
        // A null object yields a null result, which the callers send as no data.
        if(object == null) {
            //do nothing
        } else {
            result = new JSONObject();

            try {
                // Each known type is mapped to fixed JSON keys that the page reads; anything else
                // is handled by the final branch.
                if (object instanceof LoginAck) {
                    LoginAck ack = (LoginAck) object;
                    result.put("account", ack.getAccount());
                    result.put("nickname", ack.getNickname());
                } else if (object instanceof GetMemberCountAck) {
                    GetMemberCountAck ack = (GetMemberCountAck) object;
                    result.put("count", ack.getCount());
                } else if (object instanceof GLChatSession) {
                    GLChatSession session = (GLChatSession) object;
                    result.put("account", session.getAccount());
                    result.put("nickname", session.getNickname());
                } else if (object instanceof Message) {
                    Message message = (Message) object;
                    result.put("recvId", message.getRecvId());
                    result.put("recvName", message.getRecvNickname());
                    result.put("text", message.getText());
                    result.put("sendId", message.getSenderId());
                    result.put("sendName", message.getSenderNickname());
                    result.put("extra", message.getExtra());
                    result.put("type", message.getMessageType());
                    result.put("status", message.getStatus());
                } else {
                    // A JSONObject passes through unchanged, which is how queryUserList results
                    // and getError objects reach the page; any other unmatched type gives null.
                    result = object instanceof JSONObject ? (JSONObject) object : null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void dispatchEvent(String event, Object object) {
        List<UZModuleContext> callbacks = mEventMap.get(event);

        if(callbacks != null) {
            for(UZModuleContext moduleContext : callbacks) {
                // The object is converted once per listener, and false is passed here where the
                // one-shot replies through sendCallback pass true.
                moduleContext.success(convertToJson(object), false);
            }
        }
    }

    @Override
    public void onDisconnected(GLChatSession session) {
        dispatchEvent("disconnected", null);
    }

    @Override
    public void onReloginSuccess(GLChatSession session) {
        dispatchEvent("reloginSuccess", null);
    }

    @Override
    public void onRelogining(GLChatSession session) {
        dispatchEvent("reconnecting", null);
    }

    @Override
    public void onReloginFailed(GLChatSession session) {
        // This is the only event that carries data: getError(300) matches no case, so listeners
        // receive code 300 with the generic description ending in 300.
        dispatchEvent("reloginFailed", getError(300));
    }

    @Override
    public void onForceLogout(GLChatSession session) {
        dispatchEvent("forceLogout", null);
    }

    @Override
    public void onReceiveMessage(GLChatSession session, Message message) {
        // The message goes through convertToJson's Message branch, giving sender, receiver, text,
        // extra, type and status keys.
        dispatchEvent("receiveMsg", message);
    }
}
