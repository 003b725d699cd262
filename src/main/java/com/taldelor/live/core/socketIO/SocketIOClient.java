package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;
import com.taldelor.live.core.socketIO.packet.PacketFactory;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A socket.io link to one of the platform's socket servers. It reconnects by itself after the
 * link drops (onReconnecting for each try, onConnected again once back) until disconnect().
 * Requests are answered by an ack {code, message, ...}: code 200 decodes the rest into the class
 * the callback is typed with, any other code is a failure. A request still waiting when the
 * link drops fails with -102. Pushed packets come as the "notify" event {code, ...}: code 2001
 * is a forced logout, other codes go through PacketFactory. Listener and callbacks run on the
 * socket's event thread.
 */
public class SocketIOClient {
    /**
     * A notify with this code goes to onForceLogout and never reaches PacketFactory.
     */
    public static final int NOTIFY_FORCE_LOGOUT = 2001;
    public static final int NETWORK_ERROR = -102;

    public interface Listener {
        void onConnected(SocketIOClient client);

        void onConnectFailed(SocketIOClient client);

        void onReconnecting(SocketIOClient client);

        void onReconnectError(SocketIOClient client, String error);

        void onDisconnected(SocketIOClient client, String reason);

        void onForceLogout(SocketIOClient client);

        void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify);
    }

    public interface SocketClientCallback<T> {
        void onSuccess(SocketIOClient client, T response);

        void onFailure(SocketIOClient client, int code, String message);
    }

    private final Socket socket;
    /**
     * Volatile because setListener may run on any thread. Each handler copies it once, so a
     * concurrent setListener(null) cannot strike between the check and the call.
     */
    private volatile Listener listener;
    /** Requests sent and not yet answered, each under a key of its own. */
    private final Map<Object, SocketClientCallback> waiting = new HashMap<>();

    public SocketIOClient(String url) {
        IO.Options options = new IO.Options();
        // forceNew gives this client its own connection instead of sharing one with other clients
        // of the same server. Websocket only, no polling.
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        try {
            socket = IO.socket(url, options);
        } catch (Exception e) {
            // A malformed URL fails here with the URL as the message.
            throw new IllegalArgumentException(url, e);
        }
        socket.on(Socket.EVENT_CONNECT, args -> {
            Listener l = listener;
            if (l != null) l.onConnected(this);
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> {
            Listener l = listener;
            if (l != null) l.onConnectFailed(this);
        });
        socket.on(Socket.EVENT_RECONNECTING, args -> {
            Listener l = listener;
            if (l != null) l.onReconnecting(this);
        });
        socket.on(Socket.EVENT_RECONNECT_ERROR, args -> {
            Listener l = listener;
            if (l != null) l.onReconnectError(this, String.valueOf(args.length > 0 ? args[0] : null));
        });
        socket.on(Socket.EVENT_DISCONNECT, args -> {
            List<SocketClientCallback> failed;
            // The map is emptied under the lock, and the callbacks run outside it. A failed
            // request's callback can then send again into a fresh map, and an ack that arrives
            // late finds no key and is dropped.
            synchronized (waiting) {
                failed = new ArrayList<>(waiting.values());
                waiting.clear();
            }
            for (SocketClientCallback callback : failed) {
                callback.onFailure(this, NETWORK_ERROR, "disconnected");
            }
            Listener l = listener;
            if (l != null) l.onDisconnected(this, String.valueOf(args.length > 0 ? args[0] : null));
        });
        socket.on("notify", args -> {
            // The notify event must carry a JSONObject as its first argument.
            JSONObject packet = (JSONObject) args[0];
            Listener l = listener;
            // With no listener, every pushed packet is dropped, forced logout included.
            if (l == null) {
                return;
            }
            if (packet.optInt("code") == NOTIFY_FORCE_LOGOUT) {
                l.onForceLogout(this);
            } else {
                BaseSocketNotify notify = PacketFactory.createNotify(packet);
                // Codes with no class mapped are dropped.
                if (notify != null) l.onReceiveNotify(this, notify);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect() {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    /** Sends the request; without a link it fails at once with -102. The callback may be null. */
    public <T> void emitPacket(BaseSocketRequest request, final SocketClientCallback<T> callback) {
        JSONObject data = PacketFactory.toJson(request);
        if (callback == null) {
            // Without a callback nothing waits for the ack, and the request goes out even when the
            // link is down.
            socket.emit(request.getEvent(), data);
            return;
        }
        if (!socket.connected()) {
            callback.onFailure(this, NETWORK_ERROR, "not connected");
            return;
        }
        final Object key = new Object();
        synchronized (waiting) {
            waiting.put(key, callback);
        }
        socket.emit(request.getEvent(), new Object[]{data}, args -> {
            synchronized (waiting) {
                // null means a disconnect already failed this request. Returning keeps each
                // callback to a single call.
                if (waiting.remove(key) == null) {
                    return;
                }
            }
            // A missing or non-object ack counts as empty: code 0, a failure with an empty
            // message.
            JSONObject answer = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
            int code = answer.optInt("code");
            if (code == 200) {
                callback.onSuccess(this, PacketFactory.fromJson(answer, answerClass(callback)));
            } else {
                callback.onFailure(this, code, answer.optString("message"));
            }
        });
    }

    /** The type argument the callback's class gives SocketClientCallback. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> answerClass(SocketClientCallback<T> callback) {
        // Only a class that names SocketClientCallback<X> directly with a concrete X is read. An
        // anonymous new SocketClientCallback<LoginAck>() {...} gives LoginAck. A lambda, or a
        // class implementing it through a subinterface, gets BaseSocketACK.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == SocketClientCallback.class
                    && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return (Class<T>) BaseSocketACK.class;
    }
}
