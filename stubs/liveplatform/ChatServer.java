package liveplatform;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The live platform stand-in's chat server (socket.io, on netty-socketio), on loopback. Each
 * request event carries a JSON object and is answered by an ack {code, ...}:
 * <pre>
 * login {token}            -> {account,nickname}; 401 unknown token, 403 app token, 1009 kicked out
 * logout                   -> leaves the room
 * send_msg {type,text,extra,recvId} -> relayed as notify 2002 {type,text,extra,sendId,sendName,recvId}
 *                             to the room's other members, or to recvId's; 1003 muted,
 *                             1005 empty text and extra, 1007 recvId not in the room
 * user_list {page,pageSize} -> {userList:{index,total,users:[{account,nickname}]}} (pageSize 0: all)
 * member_count             -> {count}
 * mute {userId,muteFlag}   -> muteFlag 0 mutes, 1 lets speak (host only: 1001; 1007 not in room)
 * kickout {userId}         -> the member gets notify 2001 and is disconnected, and may not log in
 *                             again (host only: 1001; 1007 not in room)
 * </pre>
 * Any request before login gives 401. State is the platform's, under its lock.
 * <p>
 * The same class serves as the publisher's status server (status mode), where one client at a
 * time holds each room:
 * <pre>
 * login {token,force}      -> {account,nickname}; 1011 while another client holds the room, unless
 *                             force: then that one gets notify 2001 and loses the room
 * heartbeat {status,code}  -> the status becomes the room's live status
 * send_msg                 -> as above
 * </pre>
 * Messages (send_msg) reach the room's members on both servers.
 */
public class ChatServer {
    private final LivePlatform platform;
    private final boolean status;
    private int port;
    private SocketIOServer server;
    /** Logged-in clients, in login order. */
    private final Map<UUID, LivePlatform.Token> members = new LinkedHashMap<>();
    private final Map<UUID, SocketIOClient> clients = new HashMap<>();

    ChatServer(LivePlatform platform, int port, boolean status) {
        this.platform = platform;
        this.port = port;
        this.status = status;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Starts on its port; a port of 0 is picked once and kept for later starts. */
    public void start() {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        for (String event : new String[]{"login", "logout", "send_msg", "user_list", "member_count", "mute", "kickout", "heartbeat"}) {
            server.addEventListener(event, Map.class, (client, data, ack) -> {
                Map<String, Object> out = new HashMap<>();
                synchronized (platform) {
                    out.put("code", answer(event, client, data, out));
                }
                if (ack.isAckRequested()) {
                    ack.sendAckData(out);
                }
            });
        }
        server.addDisconnectListener(client -> {
            synchronized (platform) {
                members.remove(client.getSessionId());
                clients.remove(client.getSessionId());
            }
        });
        server.start();
    }

    public void stop() {
        server.stop();
        synchronized (platform) {
            members.clear();
            clients.clear();
        }
    }

    /** The logged-in clients in the room; only those of account unless it is empty. */
    List<SocketIOClient> reach(String roomId, String account) {
        List<SocketIOClient> found = new ArrayList<>();
        for (Map.Entry<UUID, LivePlatform.Token> e : members.entrySet()) {
            if (e.getValue().roomId.equals(roomId) && (account.isEmpty() || e.getValue().account.equals(account))) {
                found.add(clients.get(e.getKey()));
            }
        }
        return found;
    }

    private int answer(String event, SocketIOClient client, Map<?, ?> in, Map<String, Object> out) {
        UUID id = client.getSessionId();
        if (event.equals("login")) {
            LivePlatform.Token token = platform.tokens.get(LivePlatform.string(in, "token"));
            if (token == null) {
                return 401;
            }
            if (token.roomId == null) {
                return 403;
            }
            if (platform.rooms.get(token.roomId).banned.contains(token.account)) {
                return 1009;
            }
            for (UUID holder : status ? new ArrayList<>(members.keySet()) : Collections.<UUID>emptyList()) {
                if (!holder.equals(id) && members.get(holder).roomId.equals(token.roomId)) {
                    if (!Boolean.TRUE.equals(in.get("force"))) {
                        return 1011;
                    }
                    members.remove(holder);
                    clients.get(holder).sendEvent("notify", Collections.singletonMap("code", 2001));
                }
            }
            members.put(id, token);
            clients.put(id, client);
            out.put("account", token.account);
            out.put("nickname", token.nickname);
            return 200;
        }
        LivePlatform.Token me = members.get(id);
        if (me == null) {
            return 401;
        }
        LivePlatform.Room room = platform.rooms.get(me.roomId);
        List<UUID> inRoom = new ArrayList<>();
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map.Entry<UUID, LivePlatform.Token> e : members.entrySet()) {
            if (e.getValue().roomId.equals(me.roomId)) {
                inRoom.add(e.getKey());
                Map<String, Object> user = new HashMap<>();
                user.put("account", e.getValue().account);
                user.put("nickname", e.getValue().nickname);
                users.add(user);
            }
        }
        String target = LivePlatform.string(in, event.equals("send_msg") ? "recvId" : "userId");
        List<UUID> targets = new ArrayList<>();
        for (UUID member : inRoom) {
            if (members.get(member).account.equals(target)) {
                targets.add(member);
            }
        }
        switch (event) {
            case "logout":
                members.remove(id);
                return 200;
            case "send_msg":
                if (room.muted.contains(me.account)) {
                    return 1003;
                }
                if (LivePlatform.string(in, "text").isEmpty() && LivePlatform.string(in, "extra").isEmpty()) {
                    return 1005;
                }
                List<SocketIOClient> to = reach(me.roomId, target);
                to.removeIf(c -> c.getSessionId().equals(id));
                to.addAll((status ? platform.chat : platform.status).reach(me.roomId, target));
                if (!target.isEmpty() && to.isEmpty()) {
                    return 1007;
                }
                Map<String, Object> notify = new HashMap<>();
                notify.put("code", 2002);
                notify.put("type", LivePlatform.number(in, "type"));
                notify.put("text", LivePlatform.string(in, "text"));
                notify.put("extra", LivePlatform.string(in, "extra"));
                notify.put("sendId", me.account);
                notify.put("sendName", me.nickname);
                notify.put("recvId", target);
                for (SocketIOClient member : to) {
                    member.sendEvent("notify", notify);
                }
                return 200;
            case "heartbeat":
                room.liveStatus = (int) LivePlatform.number(in, "status");
                return 200;
            case "user_list":
                int page = (int) LivePlatform.number(in, "page");
                int size = (int) LivePlatform.number(in, "pageSize");
                int from = size > 0 ? Math.min(page * size, users.size()) : 0;
                Map<String, Object> list = new HashMap<>();
                list.put("index", page);
                list.put("total", users.size());
                list.put("users", users.subList(from, size > 0 ? Math.min(from + size, users.size()) : users.size()));
                out.put("userList", list);
                return 200;
            case "member_count":
                out.put("count", inRoom.size());
                return 200;
            default:
                if (!me.host) {
                    return 1001;
                }
                if (targets.isEmpty()) {
                    return 1007;
                }
                if (event.equals("mute")) {
                    if (LivePlatform.number(in, "muteFlag") == 0) {
                        room.muted.add(target);
                    } else {
                        room.muted.remove(target);
                    }
                    return 200;
                }
                room.banned.add(target);
                for (UUID member : targets) {
                    members.remove(member);
                    SocketIOClient kicked = clients.remove(member);
                    kicked.sendEvent("notify", Collections.singletonMap("code", 2001));
                    kicked.disconnect();
                }
                return 200;
        }
    }
}
