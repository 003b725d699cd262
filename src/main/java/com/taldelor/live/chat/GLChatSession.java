/*
 * Connects one room session to its chat server over socket.io and exposes chat calls on that link:
 * server address lookup, login, user list, kick, mute, member count and message sending. login
 * first resolves the chat server URL through GLConfig, then re-enters itself to open a
 * SocketIOClient; onConnected sends the login packet with the room's access token, and its answer
 * marks the session logged in. Socket events arrive through the Listener methods and are posted to
 * the main looper, where they go to the pending login callback or to the registered ChatObservers.
 * The shared fields decide the routing: loggedIn gates every request, and a non-null loginCallback
 * means a first login is still open. Acks for member-count and send requests are held in
 * pendingAcks until answered or failed on disconnect. release ends the session for good, so it
 * must come after any other call.
 */
package com.taldelor.live.chat;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.chat.packet.KickoutRequest;
import com.taldelor.live.chat.packet.KickoutResponse;
import com.taldelor.live.chat.packet.MemberCountRequest;
import com.taldelor.live.chat.packet.MemberCountResponse;
import com.taldelor.live.chat.packet.MuteRequest;
import com.taldelor.live.chat.packet.MuteResponse;
import com.taldelor.live.chat.packet.UserListRequest;
import com.taldelor.live.chat.packet.UserListResponse;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.live.core.socketIO.packet.LogoutReq;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.socketIO.packet.ReceiveMsgNotify;
import com.taldelor.live.core.socketIO.packet.SendMsgACK;
import com.taldelor.live.core.socketIO.packet.SendMsgReq;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.live.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GLChatSession implements SocketIOClient.Listener {
    private static final String TAG = GLChatSession.class.getName();
    /**
     * Main-looper handler, shared by all sessions, to which callbacks and observer notifications
     * are posted so they run on the UI thread.
     */
    private static Handler mainHandler;

    static {

        // Maps notify id 2002 to ReceiveMsgNotify before any session exists, so incoming packets
        // of that id reach onReceiveNotify as ReceiveMsgNotify objects.
        PacketFactory.addNotifyPacketMapping(2002, ReceiveMsgNotify.class);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Result callback for user list, kick and mute. resultCode is 200 on success, -103 when the
     * session is not logged in, or otherwise the failure code from the socket client.
     */
    public static interface Callback<T> {
        void onCallback(int resultCode, T obj);
    }

    private GLRoomSession roomSession;
    private String chatServerUrl;
    private SocketIOClient socketClient;
    /**
     * Incremented each time a server-URL lookup starts. A lookup's answer is used only if no newer
     * lookup has started since.
     */
    private int loginAttempt = 0;
    /**
     * Open first-login callback. Non-null means connection results answer it; null means they go
     * to observers as relogin or disconnect events. It is set to null once answered, so each
     * callback fires at most once.
     */
    private Ack<LoginAck> loginCallback;
    /**
     * Set when the server accepts the login packet. Cleared on connect failure, disconnect and
     * logout; each request method checks it before emitting.
     */
    private boolean loggedIn = false;
    private final List<ChatObserver> observers;
    /**
     * Cleared by logout, which makes any server-URL lookup still running be ignored when it
     * answers.
     */
    private boolean loginInProgress = false;
    private String nickname;
    private String account;
    /**
     * Set together with loggedIn, but disconnects do not clear it; only logout does. After a drop
     * it therefore marks a session that did log in once: reconnect notices are sent only then, and
     * a connection loss fails a pending login immediately.
     */
    private boolean authenticated = false;
    private StatisticManager statisticManager;
    /**
     * Reset by login. It is incremented on each successful connect and on each failed or dropped
     * connection while a first login is pending; at 10 that login is failed.
     */
    private int connectRetryCount = 0;
    // Acks still waiting for a server answer; they are failed with -102 on disconnect
    private final Map<Ack<GetMemberCountAck>, Class> pendingAcks = new HashMap<Ack<GetMemberCountAck>, Class>();

    /**
     * Creates the statistic manager for the room up front; release tears it down again.
     */
    public GLChatSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
        this.statisticManager = new StatisticManager(roomSession);
        this.observers = new ArrayList<ChatObserver>();
    }

    public GLRoomSession getRoomSession() {
        return roomSession;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Runs in one of two passes. Without a known URL it starts a lookup and returns; the lookup's
     * answer calls login again. With a URL it replaces any existing client and starts connecting.
     * The final result arrives later, through onConnected, onConnectFailed or onDisconnected.
     */
    public void login(Ack<LoginAck> callback) {
        // With no valid room session, 401 is posted and no state changes, so an earlier
        // loginCallback stays as it was.
        if (roomSession == null || !roomSession.isValid()) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginAck ack = new LoginAck();
                        ack.setCode(401);
                        callback.ack(ack);
                    }
                });
            }
            return;
        }
        try {

            LogUtil.info(TAG, "start login");
            this.loginInProgress = true;
            this.connectRetryCount = 0;
            this.loginCallback = callback;
            // A no-op callback stands in for a null one, so the later paths can call
            // loginCallback.ack without checking for null.
            if (this.loginCallback == null) {
                this.loginCallback = new Ack<LoginAck>() {
                    public void ack(LoginAck data) {
                        handleLoginAck(data);
                    }

                    public void handleLoginAck(LoginAck data) {

                    }
                };
            }
            // The URL is empty on the first login and after every logout, because logout clears
            // chatServerUrl.
            if (StringUtil.isEmpty(this.chatServerUrl)) {
                this.loginAttempt++;
                GLConfig.getServerUrl(this.getRoomSession(), new GLConfig.Callback() {
                    // Captures the attempt number when the lookup starts. For example, if two
                    // logins start lookups 1 and 2, the late answer to lookup 1 sees loginAttempt
                    // == 2 and is dropped.
                    int attempt = loginAttempt;

                    @Override
                    public void onCallback(Object obj, int errorCode) {
                        handleServerUrl((ServerUrl) obj, errorCode);
                    }

                    public void handleServerUrl(ServerUrl urls, int errorCode) {
                        if (loginInProgress && attempt == loginAttempt) {
                            // When no URL comes back, the login is failed with -105 and the
                            // lookup's errorCode is discarded. This ack runs on whatever thread
                            // GLConfig answers on.
                            if (urls == null) {
                                LoginAck ack = new LoginAck();
                                ack.setCode(-105);
                                loginCallback.ack(ack);
                                loginCallback = null;
                            } else {
                                chatServerUrl = urls.getChatWebServerUrl();
                                // chatServerUrl is now set, so this second pass takes the connect
                                // branch. It passes loginCallback back in, and login stores it
                                // again.
                                login(loginCallback);
                            }
                        }

                    }
                });
            } else {
                // Any earlier client is disconnected and dropped before a new one is made for the
                // current URL.
                if (this.socketClient != null) {
                    this.socketClient.disconnect();
                    this.socketClient = null;
                }
                LogUtil.info(TAG, "connecting to chat server: " + this.chatServerUrl);
                this.socketClient = new SocketIOClient(this.chatServerUrl);
                this.socketClient.setListener(this);
                // Connect timing starts here; onConnected ends it as a success and onConnectFailed
                // as a failure.
                this.statisticManager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatServerUrl);
                this.socketClient.connect();
                LogUtil.info(TAG, "start connect");
            }

        } catch (Exception ex) {
            // Failing to create or connect the client answers the callback synchronously, then
            // logs out so the next login starts from a fresh URL lookup.
            ex.printStackTrace();
            // A client that cannot be made or connected fails the login as a lost link does.
            LoginAck ack = new LoginAck();
            ack.setCode(SocketIOClient.NETWORK_ERROR);
            loginCallback.ack(ack);
            loginCallback = null;
            logout();
        }
    }

    /**
     * Removes this session as the client's listener before sending the logout packet and
     * disconnecting. It then resets every login flag and the identity fields. Clearing
     * chatServerUrl forces the next login to look the URL up again.
     */
    public void logout() {
        if (socketClient != null) {
            socketClient.setListener(null);
            LogoutReq req = new LogoutReq();
            socketClient.emitPacket(req, null);
            socketClient.disconnect();
            socketClient = null;
        }
        synchronized (this) {
            this.loggedIn = false;
            this.authenticated = false;
            this.loginInProgress = false;
            this.chatServerUrl = null;
            this.nickname = null;
            this.account = null;
        }
    }

    /**
     * Logs out, then drops observers, pending acks, the room session and the statistic manager's
     * thread. Pending acks are dropped without being called back.
     */
    public void release() {
        // logout runs first, while roomSession and statisticManager still exist. After release,
        // socket callbacks that still arrive see roomSession == null and return early.
        this.logout();
        observers.clear();
        pendingAcks.clear();
        roomSession = null;
        loginCallback = null;
        statisticManager.teardown();
        statisticManager = null;
    }

    /**
     * Called from the posted success and failure handlers, so a request that has already been
     * answered is not failed a second time by failPendingAcks.
     */
    private void removePendingAck(Ack ack) {
        synchronized (pendingAcks) {
            if (pendingAcks.containsKey(ack)) pendingAcks.remove(ack);
        }
    }

    /**
     * Null callbacks and callbacks already registered are skipped. The class is stored so that a
     * failure can build a fresh ack of the right type.
     */
    private void addPendingAck(Ack ack, Class clazz) {
        synchronized (pendingAcks) {
            if(ack != null && !pendingAcks.containsKey(ack)) pendingAcks.put(ack, clazz);
        }
    }

    /**
     * Posted to the main thread. For each waiting callback it creates a new instance of the stored
     * class through the class's no-argument constructor, sets NETWORK_ERROR and delivers it, then
     * empties the map. Answer handlers posted before this runnable have already removed their
     * callbacks, so those are not failed too.
     */
    private void failPendingAcks() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingAcks) {
                    for (Ack ack : pendingAcks.keySet()) {
                        Class clazz = pendingAcks.get(ack);
                        Data data = null;
                        try {
                            data = (Data) clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        data.setCode(SocketIOClient.NETWORK_ERROR);
                        ack.ack(data);
                    }
                    pendingAcks.clear();
                }
            }
        });
    }


    /**
     * Asks for one page of the room's user list. On success the response's user list JSONObject is
     * delivered with 200 on the main thread. This callback is not tracked in pendingAcks, so a
     * disconnect does not fail it from here.
     */
    public void queryUserList(int page, int pageSize, final Callback<JSONObject> callback) {
        synchronized (this) {
            // The login check runs under the session lock. When logged out, -103 is posted and
            // nothing is sent.
            if (!this.loggedIn) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onCallback(-103, null);
                    }
                });
                return;
            }
        }
        UserListRequest req = new UserListRequest();
        req.page = page;
        req.pageSize = pageSize;
        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<UserListResponse>() {
            @Override
            public void onSuccess(SocketIOClient client, UserListResponse response) {
                handleUserList(client, response);
            }

            public void handleUserList(SocketIOClient client, final UserListResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallback(200, response.getUserList());
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallback(code, null);
                    }
                });
            }
        });
    }

    /**
     * Asks the server to remove userId from the room. Success is reported as 200 with a null
     * value, and failures pass on the socket code.
     */
    public void kickoutUser(String userId, final Callback<Void> callback) {
        synchronized (this) {
            if (!this.loggedIn) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onCallback(-103, null);
                    }
                });
                return;
            }
        }
        KickoutRequest req = new KickoutRequest();
        req.userId = userId;
        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<KickoutResponse>() {
            @Override
            public void onSuccess(SocketIOClient client, KickoutResponse response) {
                handleKickout(client, response);
            }

            public void handleKickout(SocketIOClient client, KickoutResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallback(200, null);
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallback(code, null);
                    }
                });
            }
        });
    }

    /**
     * Sets or lifts the mute on userId. The result is reported like kickoutUser's.
     */
    public void muteUser(Boolean mute, String userId, final Callback<Void> callback) {
        synchronized (this) {
            if (!this.loggedIn) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onCallback(-103, null);
                    }
                });
                return;
            }
        }
        MuteRequest req = new MuteRequest();
        req.userId = userId;
        // The flag is inverted: mute true is sent as 0 and false as 1. Passing a null Boolean
        // throws when it is unboxed here.
        req.muteFlag = mute ? 0 : 1;
        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<MuteResponse>() {
            @Override
            public void onSuccess(SocketIOClient client, MuteResponse response) {
                handleMute(client, response);
            }

            public void handleMute(SocketIOClient client, MuteResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallback(200, null);
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallback(code, null);
                    }
                });
            }
        });
    }


    /**
     * Fetches the number of members in the room. The callback is registered in pendingAcks before
     * the request is emitted, so a disconnect before the answer still reports NETWORK_ERROR.
     */
    public void getRoomMemberCount(final Ack<GetMemberCountAck> callback) {
        synchronized (this) {
            if (!this.loggedIn) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            GetMemberCountAck ack = new GetMemberCountAck();
                            ack.setCode(-103);
                            callback.ack(ack);
                        }
                    }
                });
                return;
            }
        }
        addPendingAck(callback, GetMemberCountAck.class);
        MemberCountRequest req = new MemberCountRequest();
        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<MemberCountResponse>() {
            @Override
            public void onSuccess(SocketIOClient client, final MemberCountResponse response) {
                handleMemberCount(client, response);
            }

            public void handleMemberCount(SocketIOClient client, final MemberCountResponse response) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is removed before it is answered, so a later
                            // failPendingAcks cannot answer it again.
                            removePendingAck(callback);
                            GetMemberCountAck ack = new GetMemberCountAck();
                            ack.setCode(200);
                            // A successful answer copies the server's count into the ack; a
                            // failure answer carries only the code.
                            ack.setCount(response.getCount());
                            callback.ack(ack);
                        }
                    });
                }
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String message) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removePendingAck(callback);
                            GetMemberCountAck ack = new GetMemberCountAck();
                            ack.setCode(code);
                            callback.ack(ack);
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies extra, receiver id, text and type from the Message into a SendMsgReq. Success answers
     * with code 200 only. The callback is tracked in pendingAcks like the member-count callback.
     */
    public void sendMessage(Message message, Ack<SendMsgAck> callback) {
        synchronized (this) {
            if (!this.loggedIn) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            SendMsgAck ack = new SendMsgAck();
                            ack.setCode(-103);
                            callback.ack(ack);
                        }
                    }
                });
                return;
            }
        }
        addPendingAck(callback, SendMsgAck.class);

        SendMsgReq req = new SendMsgReq();
        req.setExtra(message.getExtra());
        req.setRecvId(message.getRecvId());
        req.setText(message.getText());
        req.setType(message.getMessageType());

        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<SendMsgACK>() {
            @Override
            public void onSuccess(SocketIOClient client, SendMsgACK response) {
                handleSendAck(client, response);
            }

            public void handleSendAck(SocketIOClient client, final SendMsgACK response) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removePendingAck(callback);
                            SendMsgAck ack = new SendMsgAck();
                            ack.setCode(200);
                            callback.ack(ack);
                        }
                    });
                }
            }

            @Override
            public void onFailure(SocketIOClient client, final int code, String message) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removePendingAck(callback);
                            SendMsgAck ack = new SendMsgAck();
                            ack.setCode(code);
                            callback.ack(ack);
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps plain text in a TextMessage with only its text set, then sends it through sendMessage.
     */
    public void sendText(String text, Ack<SendMsgAck> callback) {
        Message message = new TextMessage();
        message.setText(text);
        sendMessage(message, callback);
    }

    /**
     * Same as sendText, but the text goes in a NotifyMessage, which buildMessage maps to type 3 on
     * receipt.
     */
    public void sendNotify(String text, Ack<SendMsgAck> callback) {
        Message message = new NotifyMessage();
        message.setText(text);
        sendMessage(message, callback);
    }


    /**
     * Runs on each successful connect, reconnects included. It sends the login packet with the
     * room's current access token. The answer goes to the pending login callback on a first login,
     * or to the observers on a relogin.
     */
    @Override
    public void onConnected(SocketIOClient client) {
        // Events that arrive after logout or release, once socketClient or roomSession is null,
        // are ignored.
        if (this.socketClient == null || roomSession == null) return;
        LogUtil.info(TAG, "connect success");

        this.connectRetryCount++;
        LoginReq req = new LoginReq();
        req.token = this.roomSession.getAuthToken().getAccessToken();

        this.statisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatServerUrl, true);
        this.statisticManager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatServerUrl);

        socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<com.taldelor.live.core.socketIO.packet.LoginAck>() {
            @Override
            public void onSuccess(SocketIOClient client, com.taldelor.live.core.socketIO.packet.LoginAck response) {
                handleLoginResult(client, response);
            }

            public void handleLoginResult(SocketIOClient client, final com.taldelor.live.core.socketIO.packet.LoginAck response) {
                // Checked again because the answer can arrive after logout or release.
                if (socketClient == null || roomSession == null) return;

                statisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatServerUrl, true);
                // The flags and identity are written on the socket thread before the post, so
                // buildMessage and the request methods see them from that point on.
                loggedIn = true;
                authenticated = true;
                nickname = response.getNickname();
                account = response.getAccount();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (socketClient == null || roomSession == null) return;
                        // authenticated was just set, so the choice rests on loginCallback. A
                        // pending first login gets 200 with account and nickname; otherwise this
                        // was a reconnect and observers receive onReloginSuccess.
                        if (authenticated && loginCallback != null) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(200);
                            ack.setAccount(account);
                            ack.setNickname(nickname);
                            loginCallback.ack(ack);
                            loginCallback = null;
                        } else {
                            synchronized (observers) {
                                for (ChatObserver observer : observers) {
                                    observer.onReloginSuccess(GLChatSession.this);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(SocketIOClient client, final int errorCode, String message) {
                if (socketClient == null || roomSession == null) return;
                statisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatServerUrl, false);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (socketClient == null || roomSession == null) return;
                        // A rejected first login is reported and followed by logout. A rejected
                        // relogin leaves the connection up and only tells observers.
                        if (loginCallback != null) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(errorCode);
                            loginCallback.ack(ack);
                            loginCallback = null;
                            logout();
                        } else {
                            synchronized (observers) {
                                for (ChatObserver observer : observers) {
                                    observer.onReloginFailed(GLChatSession.this);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConnectFailed(SocketIOClient client) {
        loggedIn = false;
        LogUtil.error(TAG, "connect error");
        // Ends the connect timing as failed, then routes the failure on the main thread.
        statisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatServerUrl, false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    synchronized (this) {
                        // A first login is only reported as failed after 10 connection failures
                        if(authenticated || connectRetryCount >= 10) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(SocketIOClient.NETWORK_ERROR);
                            loginCallback.ack(ack);
                            loginCallback = null;
                            logout();
                        } else {
                            connectRetryCount++;
                        }
                    }
                } else {
                    // With no login pending, the failure is treated as a failed relogin and sent
                    // to observers.
                    synchronized (observers) {
                        for (ChatObserver observer : observers) {
                            observer.onReloginFailed(GLChatSession.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onReconnecting(SocketIOClient client) {
        LogUtil.warn(TAG, "reconnect");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    if (authenticated) {
                        for (ChatObserver observer : observers) {
                            observer.onRelogining(GLChatSession.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reconnect errors are not acted on. Connection failures are handled in onConnectFailed and
     * onDisconnected.
     */
    @Override
    public void onReconnectError(SocketIOClient client, String error) {

    }

    /**
     * Fails the waiting acks, then clears loggedIn so new requests get -103 until a relogin
     * succeeds. A pending first login follows the same retry rule as onConnectFailed; otherwise
     * observers receive onDisconnected.
     */
    @Override
    public void onDisconnected(SocketIOClient client, String reason) {
        LogUtil.info(TAG, "disconnect");
        failPendingAcks();
        loggedIn = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    synchronized (this) {
                        if(authenticated || connectRetryCount >= 10) {
                            LoginAck ack = new LoginAck();
                            ack.setCode(SocketIOClient.NETWORK_ERROR);
                            loginCallback.ack(ack);
                            loginCallback = null;
                            logout();
                        } else {
                            connectRetryCount++;
                        }
                    }
                } else {
                    synchronized (observers) {
                        for (ChatObserver observer : observers) {
                            observer.onDisconnected(GLChatSession.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only passes the event to observers; no session state is changed here, so the connection and
     * login flags stay as they were.
     */
    @Override
    public void onForceLogout(SocketIOClient client) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    for (ChatObserver observer : observers) {
                        observer.onForceLogout(GLChatSession.this);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify) {
        LogUtil.debug(TAG, "on new msg");

        if (notify instanceof ReceiveMsgNotify) {
            final Message message = buildMessage((ReceiveMsgNotify) notify);
            if (message != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (observers) {
                            for (ChatObserver observer : observers) {
                                observer.onReceiveMessage(GLChatSession.this, message);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A duplicate observer is not added twice. The list is guarded by its own lock, which is also
     * held while notifying.
     */
    public void addObserver(ChatObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) observers.add(observer);
        }
    }

    public void removeObserver(ChatObserver observer) {
        synchronized (observers) {
            if (observer != null && observers.contains(observer)) observers.remove(observer);
        }
    }

    /**
     * Type 1 builds a TextMessage and type 3 a NotifyMessage; any other type returns null and the
     * packet is dropped. The receiver fields are filled with this session's own account and
     * nickname from the login answer, so they are null until login succeeds and again after
     * logout.
     */
    private Message buildMessage(ReceiveMsgNotify notify) {
        Message result = null;
        switch (notify.getType()) {
            case 1:
                result = new TextMessage();
                break;
            case 3:
                result = new NotifyMessage();
                break;
        }

        if (result == null) return null;

        result.setText(notify.getText());
        result.setExtra(notify.getExtra());
        result.setRecvId(this.account);
        result.setRecvNickname(this.nickname);
        result.setSenderId(notify.getSendId());
        result.setSenderNickname(notify.getSendName());

        return result;
    }
}
