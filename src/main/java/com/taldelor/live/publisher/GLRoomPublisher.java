/*
 * Publishes a live stream for a room session while keeping a socket.io link to a status server
 * whose address is fetched once through GLConfig. login fetches the address, connects, and on
 * connect sends a login packet whose ack sets loggedIn and the account; results reach the caller
 * through a main-looper Handler. publish checks the live context and recording status, fetches the
 * upload URL, hands it to the base class and starts a ten-second status loop that sends heartbeats
 * while logged in. Message notifications carry peer-connection events that drive remoteUser and
 * listener callbacks. stop, release and a forced logout tear the link down.
 */
package com.taldelor.live.publisher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginAck;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.socketIO.packet.ReceiveMsgNotify;
import com.taldelor.live.core.socketIO.packet.SendMsgACK;
import com.taldelor.live.core.socketIO.packet.SendMsgReq;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.publisher.packet.AckCallback;
import com.taldelor.live.publisher.packet.HeartbeatRequest;
import com.taldelor.live.publisher.packet.LoginRequest;
import com.taldelor.live.publisher.packet.PcEventResult;
import com.taldelor.live.publisher.packet.UserListAck;
import com.taldelor.live.publisher.packet.UserListRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each socket client that login creates gets this object as its listener, and disconnectClient
 * detaches it again, so connect, disconnect, forced-logout and notify events come back here.
 */
public class GLRoomPublisher extends GLPublisher implements SocketIOClient.Listener {


    static {
        // message notifications from the status server
        PacketFactory.addNotifyPacketMapping(2002, ReceiveMsgNotify.class);

    }
    /**
     * Event ids written to and read from the "event" field of a message's JSON extra; sendPcEvent
     * sends them and onReceiveNotify switches on them.
     */
    final int EVENT_INVITE = 101;
    final int EVENT_ACCEPT = 102;
    final int EVENT_DENY = 103;
    final int EVENT_END = 104;

    private static final String TAG = "GLRoomPublisher";
    /**
     * 2 * 60 * 1000 = 120000 ms; recordings shorter than this are refused with -109 and shorter
     * publish sessions are not saved as play records.
     */
    private static final int RECORD_MIN_MS = 2 * 60 * 1000;
    private static final int HEARTBEAT_CODE = 0x1e;
    /**
     * Because scheduleStatusCheck removes pending MSG_STATUS_CHECK messages before posting one, at
     * most one status check is ever queued.
     */
    private static final int MSG_STATUS_CHECK = 0x20;
    private static final int MSG_FORCE_LOGOUT = 0x21;
    private static final int MSG_CALLBACK = 0x22;

    /**
     * Cached once fetched; while empty, login fetches it first, and later logins connect straight
     * away without fetching again.
     */
    private String statusServerUrl;
    private SocketIOClient socketClient;
    private int retryCount;
    /**
     * Starts true, is cleared when a heartbeat is sent and set again on either ack outcome, so at
     * most one heartbeat waits for an answer.
     */
    private boolean heartbeatReady = true;
    private boolean recording;
    private long recordStartTime;
    /**
     * Wall-clock time of the first postConnect since the last stop; zero means there is no publish
     * to record. It is only set while zero, so reconnects keep the first start.
     */
    private long publishStartTime;
    private boolean forceLogin;
    /**
     * Null before the first publish; isClientIdle treats null and Stopped as idle and every other
     * state as busy.
     */
    private PublishState publishState;
    private GLRoomSession session;
    private Listener listener;
    /**
     * True only after the server acks the login packet; cleared by disconnectClient and by connect
     * failures and disconnects.
     */
    private boolean loggedIn;
    /**
     * Set by login and cleared by logout; the address fetch and onConnected check it so results
     * arriving after logout are dropped.
     */
    private boolean loginRequested;
    /**
     * Guarded by this; notifyLoginCallback delivers it at most once and then clears it.
     */
    private Callback<Void> loginCallback;
    /**
     * Nulled by release, which is why posting code checks it for null first.
     */
    private Handler handler;
    private String account;
    /**
     * The single peer currently invited or connected, or null when none.
     */
    private String remoteUser = null;

    enum PublishState {
        Checking,
        Checked,
        Stopped,
        Error
    }

    public interface Listener extends GLPublisher.Listener {
        void onPublisherForcelogout(GLPublisher publisher);

        void onPConnectEventAcceptCallback(String user);

        void onPConnectEventDenyCallback(String user);

        void onPConnectEventEndCallback();
    }

    public interface Callback<T> {
        void onCallback(int code, T result);
    }

    /**
     * The base class gets no URL here; publish later supplies the upload URL through super.setUrl.
     * A main-looper handler makes posted callbacks run on the main thread.
     */
    public GLRoomPublisher(GLRoomSession session) {
        super(null);
        this.session = session;
        handler = new MessageHandler(Looper.getMainLooper());
    }

    public String getAccount() {
        return account;
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick applies the status and then reposts itself ten seconds later, forming
                // a loop until cancelStatusCheck. arg2 is used as the stop type and
                // scheduleStatusCheck always sets it to 1.
                case MSG_STATUS_CHECK:
                    updateStatus(msg.arg1, msg.arg2);
                    scheduleStatusCheck(msg.arg1, false);
                    break;
                case MSG_FORCE_LOGOUT:
                    if (listener != null) {
                        listener.onPublisherForcelogout(GLRoomPublisher.this);
                    }
                    break;
                // obj carries the Callback<Void> and arg1 the result code, as set by
                // postCallbackResult.
                case MSG_CALLBACK:
                    if (msg.obj != null) {
                        GLRoomPublisher.Callback<Void> callback = (GLRoomPublisher.Callback<Void>) msg.obj;
                        callback.onCallback(msg.arg1, null);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Example: publish calls scheduleStatusCheck(1, true), so updateStatus(1, 1) runs at the next
     * turn of the main loop and then every 10000 ms.
     */
    private void scheduleStatusCheck(int status, boolean immediate) {
        cancelStatusCheck();
        Message msg = new Message();
        msg.what = MSG_STATUS_CHECK;
        msg.arg1 = status;
        msg.arg2 = 1;
        handler.sendMessageDelayed(msg, immediate ? 0 : 10 * 1000);
    }

    private void cancelStatusCheck() {
        handler.removeMessages(MSG_STATUS_CHECK);
    }

    /**
     * The argument is cast to this class's Listener, so a plain GLPublisher.Listener that does not
     * implement it throws ClassCastException.
     */
    @Override
    public void setListener(GLPublisher.Listener listener) {
        this.listener = (Listener) listener;
    }

    @Override
    protected Listener getListener() {
        return this.listener;
    }

    /**
     * The upload URL comes only from the session during publish, so callers cannot set it.
     */
    @Override
    public void setUrl(String url) {
        throw new UnsupportedOperationException("不能设置url");
    }

    /**
     * With no server address yet, the address is fetched and login calls itself again with the
     * same arguments so the second pass reaches the connect step. An invalid session reports 401
     * through the handler. The login result itself arrives later through onConnected.
     */
    public void login(boolean force, Callback<Void> callback) {
        forceLogin = force;
        synchronized (this) {
            loginCallback = callback;
        }
        if (session == null || !session.isValid()) {
            notifyLoginCallback(401);
            return;
        }
        loginRequested = true;
        if (TextUtils.isEmpty(statusServerUrl)) {
            GLConfig.getServerUrl(session, new GLConfig.Callback<ServerUrl>() {
                @Override
                public void onCallback(ServerUrl serverUrl, int code) {
                    // A login given up meanwhile by logout or release ends here.
                    if (!loginRequested) {
                        return;
                    }
                    if (serverUrl != null) {
                        statusServerUrl = serverUrl.getStatusWebServer();
                        if (TextUtils.isEmpty(statusServerUrl)) {
                            // -108 is reported both when the fetch returns nothing and when it
                            // returns an empty status server address.
                            notifyLoginCallback(-108);
                            return;
                        }
                        login(force, callback);
                    } else {
                        notifyLoginCallback(-108);
                    }
                }
            });
            return;
        }
        // The old client is detached and dropped before a new one connects, so its later events no
        // longer reach this object.
        disconnectClient();
        LogUtil.info(TAG, "connecting to status server: " + statusServerUrl);
        socketClient = new SocketIOClient(statusServerUrl);
        socketClient.setListener(GLRoomPublisher.this);
        socketClient.connect();
    }

    public void logout() {
        // Clearing the flag first makes a pending address fetch or connect drop its result.
        loginRequested = false;
        disconnectClient();
    }

    private void disconnectClient() {
        if (socketClient != null) {
            socketClient.setListener(null);
            socketClient.disconnect();
            socketClient = null;
        }
        loggedIn = false;
    }

    /**
     * Taking and clearing the callback under the lock means only the first result is delivered;
     * later calls, such as a disconnect after a failed login, find it null and do nothing.
     */
    private void notifyLoginCallback(int code) {
        synchronized (this) {
            if (loginCallback != null) {
                postCallbackResult(loginCallback, code);
                loginCallback = null;
            }
        }
    }

    /**
     * Both ack outcomes re-arm heartbeatReady so the next status tick can send again.
     */
    private void sendHeartbeat(final int status) {
        if (socketClient != null) {

            HeartbeatRequest request = new HeartbeatRequest();
            request.status = status;
            request.code = HEARTBEAT_CODE;
            socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback<BaseSocketACK>() {
                @Override
                public void onSuccess(SocketIOClient client, BaseSocketACK response) {
                    heartbeatReady = true;
                }

                @Override
                public void onFailure(SocketIOClient client, int code, String errmsg) {
                    heartbeatReady = true;
                }
            });
        }
    }

    /**
     * Integers are mapped through LiveStatus and LiveStopType and set on the session without a
     * callback; after release nulls the session nothing happens.
     */
    private void applyLiveStatus(int status, int stopType) {
        if (session != null) {
            session.setLiveStatus(LiveStatus.getLiveStatus(status), LiveStopType
                    .getLiveStopType(stopType), null);
        }
    }

    private void updateStatus(int liveStatus, int stopType) {
        // A heartbeat is sent only when logged in, the previous heartbeat was answered (a failure
        // counts, so the next tick sends another), and the status is positive. Otherwise the
        // status goes through the session instead.
        if (!loggedIn || !heartbeatReady || liveStatus <= 0) {
            applyLiveStatus(liveStatus, stopType);
            return;
        }
        // Example: unpublish calls updateStatus(0, 1); status 0 fails the positive test, so it
        // goes to the session as live status 0 with stop type 1.
        heartbeatReady = false;
        sendHeartbeat(liveStatus);
    }

    private void notifyForceLogout() {
        handler.sendEmptyMessage(MSG_FORCE_LOGOUT);
    }

    /**
     * The callback runs on the main looper through MSG_CALLBACK, never on the thread that produced
     * the result.
     */
    private void postCallbackResult(Callback<Void> callback, int code) {
        Message msg = Message.obtain();
        msg.what = MSG_CALLBACK;
        msg.obj = callback;
        msg.arg1 = code;
        handler.sendMessage(msg);
    }

    @Override
    protected void postError(int error) {
        // Error keeps isClientIdle false, so a later publish reports -106 until unpublish sets
        // Stopped.
        publishState = PublishState.Error;
        super.postError(error);
    }

    /*
        可能报的错误:
            -106：直播状态错误，不允许发起直播，现在处于错误状态，无法发起直播
            -103：服务器错误，未知原因
            -101：当前正在录制直播
     -105：设置直推流地址失败
     */
    @Override
    protected boolean isClientIdle() {
        // Both this class's state and the base class must be idle; Checking, Checked and Error all
        // count as busy.
        return (publishState == null || publishState == PublishState.Stopped) && super.isClientIdle();
    }

    @Override
    protected void postConnect() {
        // The status loop restarts at once after each base connect; publishStartTime keeps its
        // first value across reconnects.
        super.postConnect();
        scheduleStatusCheck(1, true);
        if (publishStartTime == 0) {
            publishStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void publish() {
        // Checks run in order: busy gives -106, an invalid session 401, and no earlier login call
        // -107.
        if (!isClientIdle()) {
            postError(-106);
            return;
        }
        if (session == null || !session.isValid()) {
            postError(401);
            return;
        }
        if (!loginRequested) {
            postError(-107);
            return;
        }
        // State moves to Checking before the async checks, so a second publish call meanwhile is
        // rejected as busy.
        publishState = PublishState.Checking;
        cancelStatusCheck();
        stopReconnect();
        session.getLiveContext(new GLRoomSession.Callback<LiveContext>() {
            @Override
            public void onFinish(int result, LiveContext liveContext) {
                // A missing context or a non-200 result gives -103, and a recording status of 1
                // gives -101.
                if (liveContext == null || result != 200) {
                    postError(-103);
                    return;
                }
                if (liveContext.getRecordingStatus() == 1) {
                    postError(-101);
                    return;
                }
                session.getVideoUrl(false, new GLRoomSession.Callback<VideoQualityUrl>() {
                    @Override
                    public void onFinish(int result, VideoQualityUrl urls) {
                        // If unpublish set Stopped while the URL was being fetched, the result is
                        // dropped and publishing does not start.
                        if (isClientIdle()) {
                            return;
                        }
                        if (result != 200) {
                            postError(-105);
                            return;
                        }
                        publishState = PublishState.Checked;
                        // super.setUrl bypasses this class's own override, which always throws.
                        GLRoomPublisher.super.setUrl(urls.getOriginal().getUploadUrl());
                        scheduleStatusCheck(1, true);
                        initPublisher();
                        doPublish(false);
                    }
                });
            }
        });
        // The stream state is set to 1 straight away, before the async checks above have finished.
        updatePubStreamState(1);
    }

    @Override
    public void unpublish() {
        // After the base stop, state becomes Stopped, the loop is cancelled, a final status 0 goes
        // to the session and the stream state is set to 0.
        super.unpublish();
        publishState = PublishState.Stopped;
        cancelStatusCheck();
        updateStatus(0, 1);
        updatePubStreamState(0);
    }

    public boolean beginRecording() {
        // Recording can only begin while publishing; when idle the call returns false and nothing
        // changes.
        if (isClientIdle()) {
            return false;
        }
        recording = true;
        recordStartTime = GLConfig.getCurrentTimeMillis();
        return true;
    }

    public void setLiveStatus(LiveStatus status, LiveStopType stopType, final Callback<Void>
            callback) {
        // The session's result is passed straight to the callback without going through the
        // handler.
        session.setLiveStatus(status, stopType, new GLRoomSession.Callback<Void>() {
            @Override
            public void onFinish(int result, Void item) {
                if (callback != null) {
                    callback.onCallback(result, null);
                }
            }
        });
    }

    /*
        可能报的错误：
            -109：直播录制时间不能少于2分钟
     */
    public void endRecording(final Callback<Void> callback) {
        if (!recording) {
            if (callback != null && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(200, null);
                    }
                });
            }
            return;
        }
        // recording is cleared before the length check, so a too-short recording is discarded.
        // Example: start 1000, end 90000 gives 89000 < 120000, so -109 is posted and no time is
        // saved.
        recording = false;
        long recordEndTime = GLConfig.getCurrentTimeMillis();
        if (recordEndTime - recordStartTime < RECORD_MIN_MS) {
            if (callback != null && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(-109, null);
                    }
                });
            }
            return;
        }
        session.setRecordingTime(recordStartTime, recordEndTime, new GLRoomSession.Callback<Void>() {
            @Override
            public void onFinish(int result, Void item) {
                if (callback != null) {
                    callback.onCallback(result, null);
                }
            }
        });
    }

    /**
     * Example: a publish started 150000 ms ago passes the 120000 ms minimum and is saved with its
     * start and the current time; one started 60000 ms ago is only logged.
     */
    private void savePlayRecord() {
        if (publishStartTime == 0) {
            return;

        }
        long now = System.currentTimeMillis();
        if (now - publishStartTime < RECORD_MIN_MS) {
            TaldelorLog.d(TAG, "ignore current publish record");
        } else {
            session.addPlayRecord(publishStartTime, now, new GLRoomSession.Callback<Void>() {
                @Override
                public void onFinish(int result, Void item) {
                    TaldelorLog.d(TAG, "addPlayRecord " + result);
                }
            });
        }
    }


    /**
     * The session's result is only logged; callers never learn of failures.
     */
    private void updatePubStreamState(int state) {
        session.setPubStreamState(state, new GLRoomSession.Callback<Void>() {
            @Override
            public void onFinish(int result, Void item) {
                TaldelorLog.d(TAG, "setPubStreamState " + result);
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
        // publishStartTime is zeroed after saving so the next postConnect starts a fresh record;
        // logout then drops the status link.
        if (publishStartTime > 0) {
            savePlayRecord();
            publishStartTime = 0;
        }
        logout();
    }

    @Override
    public void release() {
        // With the handler nulled, posting code skips callbacks, and its pending messages,
        // including any status check, are removed.
        super.release();
        logout();
        session = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        loginCallback = null;
    }

    /**
     * On success the result list holds the count at index 0 and the users at index 1; without
     * login -107 is posted.
     */
    public void queryUserList(int offset, int count, int type, final Callback<List<Object>>
            callback) {
        if (!loggedIn) {
            if (callback != null && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(-107, null);
                    }
                });
            }
            return;
        }

        UserListRequest request = new UserListRequest();
        request.offset = offset;
        request.count = count;
        request.type = type;
        socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback<UserListAck>() {
            @Override
            public void onSuccess(SocketIOClient client, final UserListAck response) {
                if (callback != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<Object> list = new ArrayList<>();
                            list.add(response.getCount());
                            list.add(response.getUsers());
                            callback.onCallback(200, list);
                        }
                    });
                }
            }

            @Override
            public void onFailure(SocketIOClient client, int code, String errmsg) {
                if (callback != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCallback(code, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConnected(SocketIOClient client) {
        LogUtil.info(TAG, "onConnected");
        // A socket that login made while logout or release ran is closed again.
        if (!loginRequested) {
            disconnectClient();
            return;
        }
        LoginRequest loginReq = new LoginRequest();
        loginReq.token = session.getAuthToken().getAccessToken();
        // Force is used when the caller asked for it or when no login caller is waiting, such as a
        // reconnect after the callback was already delivered.
        loginReq.force =  loginCallback == null || forceLogin;
        socketClient.emitPacket(loginReq, new SocketIOClient.SocketClientCallback<LoginAck>() {

            @Override
            public void onSuccess(SocketIOClient client, LoginAck response) {
                loggedIn = true;
                account = response.getAccount();
                notifyLoginCallback(200);
            }

            @Override
            public void onFailure(SocketIOClient client, int code, String errmsg) {
                // A rejected login drops the socket before reporting the server's code.
                disconnectClient();
                notifyLoginCallback(code);
            }
        });
    }

    @Override
    public void onConnectFailed(SocketIOClient client) {
        LogUtil.error(TAG, "onConnectFailed");
        loggedIn = false;
        // Reaches a caller only while a login is still waiting; otherwise notifyLoginCallback does
        // nothing.
        notifyLoginCallback(SocketIOClient.NETWORK_ERROR);
    }

    @Override
    public void onReconnecting(SocketIOClient client) {
        LogUtil.info(TAG, "onReconnecting");
    }

    @Override
    public void onReconnectError(SocketIOClient client, String errorMessage) {
        LogUtil.error(TAG, "onReconnectError: " + errorMessage);
    }

    @Override
    public void onDisconnected(SocketIOClient client, String reason) {
        LogUtil.info(TAG, "onDisconnected: " + reason);
        // After a successful login the callback is already cleared, so only loggedIn changes here.
        loggedIn = false;
        notifyLoginCallback(SocketIOClient.NETWORK_ERROR);
    }

    @Override
    public void onForceLogout(SocketIOClient client) {
        LogUtil.warn(TAG, "onForceLogout");
        // logout comes first so the socket stops, then unpublish stops the stream and status loop,
        // and finally the listener is told on the main thread.
        logout();
        unpublish();
        notifyForceLogout();
    }

    @Override
    public void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify) {
        // A missing "event" field makes getInt throw JSONException, which is caught and logged;
        // with no listener set, events are ignored and remoteUser is left unchanged.
        if (notify != null && notify instanceof ReceiveMsgNotify) {
            ReceiveMsgNotify msgNotify = (ReceiveMsgNotify) notify;
            String extra = msgNotify.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    int eventId = jsonObject.getInt("event");
                    if (listener != null) {
                        switch (eventId) {
                            case EVENT_INVITE:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventInvite");
                                break;
                            case EVENT_ACCEPT:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventAccept");
                                listener.onPConnectEventAcceptCallback(msgNotify.getSendName());
                                break;
                            case EVENT_DENY:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventDeny");
                                listener.onPConnectEventDenyCallback(msgNotify.getSendName());
                                // Deny clears remoteUser unconditionally, while End below notifies
                                // only when a peer is set, so a repeated End is ignored.
                                remoteUser = null;
                                break;
                            case EVENT_END:
                                LogUtil.info(TAG, "GLRoomPublisherPCEventEnd");
                                if (remoteUser != null) {
                                    listener.onPConnectEventEndCallback();
                                    remoteUser = null;
                                }
                                break;
                            default:
                                LogUtil.warn(TAG, "unknown event: " + eventId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.error(TAG, "JSONException: " + e.getMessage());
                }
            }
        }
    }

    public void inviteUser(String user) {
        // Only one remote user can be invited at a time. A second invite is logged and dropped
        // until deny, end, endPeerConnection or a failed send clears remoteUser.
        if (remoteUser != null) {
            LogUtil.info(TAG, "had a remoteUser");
        } else {
            // remoteUser is set before sending so a second invite during the send is dropped; any
            // non-200 ack, including a network failure, clears it again.
            remoteUser = user;
            sendPcEvent(EVENT_INVITE, user, new AckCallback<PcEventResult>() {
                @Override
                public void onAck(PcEventResult response) {
                    LogUtil.info(TAG, "send PCEventInvite ack, code:" + response.getCode());
                    if (response.getCode() != 200) {
                        remoteUser = null;
                    }
                }
            });
        }
    }

    /**
     * remoteUser is cleared at once without waiting for the ack; with no peer set the call does
     * nothing.
     */
    public void endPeerConnection() {
        if (remoteUser != null) {
            sendPcEvent(EVENT_END, remoteUser, new AckCallback<PcEventResult>() {
                @Override
                public void onAck(PcEventResult response) {
                    LogUtil.info(TAG, "send PCEventEnd ack, code:" + response.getCode());
                }
            });
            remoteUser = null;
        }
    }

    /**
     * Sends an empty-text message of type 3 to user with the extra set to the event JSON, for
     * example {"event":104} for EVENT_END. Success is reported as code 200 and failure as the
     * socket's error code, always through a PcEventResult.
     */
    private void sendPcEvent(int eventId, String user, final AckCallback<PcEventResult> ackCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", eventId);
            SendMsgReq req = new SendMsgReq();
            req.setExtra(jsonObject.toString());
            req.setRecvId(user);
            req.setText("");
            req.setType(3);
            // Without a socket (before login or after logout) the send fails as it does without a
            // link.
            if (socketClient == null) {
                PcEventResult ack = new PcEventResult();
                ack.setCode(SocketIOClient.NETWORK_ERROR);
                ackCallback.onAck(ack);
                return;
            }
            socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<SendMsgACK>() {
                @Override
                public void onSuccess(SocketIOClient client, SendMsgACK response) {
                    if (ackCallback != null) {
                        PcEventResult ack = new PcEventResult();
                        ack.setCode(200);
                        ackCallback.onAck(ack);
                    }
                }

                @Override
                public void onFailure(SocketIOClient client, int code, String errmsg) {
                    if (ackCallback != null) {
                        PcEventResult ack = new PcEventResult();
                        ack.setCode(code);
                        ackCallback.onAck(ack);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
