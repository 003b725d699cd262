package liveplatform;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live platform (its web API and chat server cannot be had here), on loopback.
 * It keeps rooms (id, host password, member password), the tokens it issued and each room's live
 * state, and answers from them. Web API: POST a JSON object to a path, the token in the
 * Authorization header; the answer is a JSON object with "code" (also the HTTP status) and the
 * server "time":
 * <pre>
 * /auth {roomId,password,nickname}  -> {accessToken}; host or member role by password; else 401
 * /appAuth {appkey}                 -> {accessToken} of an app token (no room)
 * /serverUrl                        -> {chatWebServer,statusWebServer}
 * /liveContext                      -> {liveStatus,stopType,recordingStatus} (recordingStatus:
 *                                      the room's stream state, 1 while someone publishes)
 * /videoUrl {refresh}               -> {original:{uploadUrl}} (ingestUrl/streamKey)
 * /liveStatus {liveStatus,stopType}, /pubStreamState {state}
 * /recordingTime, /playRecord {startTime,endTime} -> {count} kept
 * /statistic [events]               -> {count} kept
 * </pre>
 * A missing or unknown token gives 401; an app token on a room path 403. The chat server and the
 * publisher's status server are ChatServer. The ingest point takes pushes over TCP: the stream's
 * path (/live/streamKey) on the first line, then the stream, whose bytes it counts per path.
 * Start: main [apiPort [room:hostPassword:password ...]] (port 0: the OS picks); it prints its
 * addresses and runs until killed.
 */
public class LivePlatform {
    static class Room {
        final String id;
        final String hostPassword;
        final String password;
        int liveStatus;
        int stopType;
        int pubStreamState;
        String streamKey;
        final List<long[]> recordings = new ArrayList<>();
        final List<long[]> playRecords = new ArrayList<>();
        final Set<String> muted = new HashSet<>();
        final Set<String> banned = new HashSet<>();

        Room(String id, String hostPassword, String password) {
            this.id = id;
            this.hostPassword = hostPassword;
            this.password = password;
        }
    }

    /** What a token stands for; roomId is null for an app token. */
    static class Token {
        final String roomId;
        final boolean host;
        final String account;
        final String nickname;

        Token(String roomId, boolean host, String account, String nickname) {
            this.roomId = roomId;
            this.host = host;
            this.account = account;
            this.nickname = nickname;
        }
    }

    final Map<String, Room> rooms = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final List<Object> statistics = new ArrayList<>();
    public final ChatServer chat;
    public final ChatServer status;
    /** Bytes received at the ingest point, by stream path. */
    public final Map<String, Long> ingested = new ConcurrentHashMap<>();
    private ServerSocket ingest;
    private final Set<Socket> pushes = ConcurrentHashMap.newKeySet();
    /** Where publishers push; upload URLs are this plus the room's stream key. */
    public String ingestUrl = "rtmp://127.0.0.1/live";
    /** The publisher's status socket server, once one runs here. */
    public String statusWebServer = "";
    private final ObjectMapper mapper = new ObjectMapper();
    private final int apiPort;
    private HttpServer api;
    private int accounts = 10000;

    public LivePlatform(int apiPort, int chatPort) {
        this.apiPort = apiPort;
        chat = new ChatServer(this, chatPort, false);
        status = new ChatServer(this, 0, true);
    }

    public synchronized void addRoom(String id, String hostPassword, String password) {
        rooms.put(id, new Room(id, hostPassword, password));
    }

    public void start() throws IOException {
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 0);
        api.createContext("/", this::handle);
        api.start();
        chat.start();
        status.start();
        statusWebServer = status.url();
        ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ingestUrl = "rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live";
        Thread accept = new Thread(this::ingest, "ingest");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        api.stop(0);
        chat.stop();
        status.stop();
        try {
            ingest.close();
            for (Socket push : pushes) {
                push.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void ingest() {
        try {
            while (true) {
                Socket push = ingest.accept();
                pushes.add(push);
                new Thread(() -> receive(push), "ingest-push").start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void receive(Socket push) {
        try (Socket s = push; InputStream in = s.getInputStream()) {
            StringBuilder path = new StringBuilder();
            for (int c; (c = in.read()) > 0 && c != '\n'; ) {
                path.append((char) c);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                ingested.merge(path.toString(), (long) n, Long::sum);
            }
        } catch (IOException dropped) {
            // the push ended
        } finally {
            pushes.remove(push);
        }
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + api.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object body = mapper.readValue(exchange.getRequestBody(), Object.class);
        Map<String, Object> out = new HashMap<>();
        int code;
        synchronized (this) {
            code = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"),
                    body, out);
        }
        out.put("code", code);
        out.put("time", System.currentTimeMillis());
        byte[] bytes = mapper.writeValueAsBytes(out);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private int answer(String path, String auth, Object body, Map<String, Object> out) {
        Map<String, Object> in = body instanceof Map ? (Map<String, Object>) body : Collections.emptyMap();
        if (path.equals("/auth")) {
            Room room = rooms.get(string(in, "roomId"));
            String password = string(in, "password");
            if (room == null || !(password.equals(room.hostPassword) || password.equals(room.password))) {
                return 401;
            }
            out.put("accessToken", issue(new Token(room.id, password.equals(room.hostPassword),
                    String.valueOf(++accounts), string(in, "nickname"))));
            return 200;
        }
        if (path.equals("/appAuth")) {
            if (string(in, "appkey").isEmpty()) {
                return 401;
            }
            out.put("accessToken", issue(new Token(null, false, null, null)));
            return 200;
        }
        Token token = auth == null ? null : tokens.get(auth);
        if (token == null) {
            return 401;
        }
        if (path.equals("/statistic")) {
            statistics.addAll(body instanceof List ? (List<Object>) body : Collections.singletonList(body));
            out.put("count", statistics.size());
            return 200;
        }
        Room room = token.roomId == null ? null : rooms.get(token.roomId);
        if (room == null) {
            return 403;
        }
        switch (path) {
            case "/serverUrl":
                out.put("chatWebServer", chat.url());
                out.put("statusWebServer", statusWebServer);
                return 200;
            case "/liveContext":
                out.put("liveStatus", room.liveStatus);
                out.put("stopType", room.stopType);
                out.put("recordingStatus", room.pubStreamState);
                return 200;
            case "/videoUrl":
                if (room.streamKey == null || Boolean.TRUE.equals(in.get("refresh"))) {
                    room.streamKey = room.id + "-" + UUID.randomUUID().toString().substring(0, 8);
                }
                out.put("original", Collections.singletonMap("uploadUrl", ingestUrl + "/" + room.streamKey));
                return 200;
            case "/liveStatus":
                room.liveStatus = (int) number(in, "liveStatus");
                room.stopType = (int) number(in, "stopType");
                return 200;
            case "/pubStreamState":
                room.pubStreamState = (int) number(in, "state");
                return 200;
            case "/recordingTime":
            case "/playRecord":
                List<long[]> list = path.equals("/recordingTime") ? room.recordings : room.playRecords;
                list.add(new long[]{number(in, "startTime"), number(in, "endTime")});
                out.put("count", list.size());
                return 200;
            default:
                return 404;
        }
    }

    private String issue(Token token) {
        String key = UUID.randomUUID().toString();
        tokens.put(key, token);
        return key;
    }

    static String string(Map<?, ?> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value.toString();
    }

    static long number(Map<?, ?> in, String key) {
        Object value = in.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public static void main(String[] args) throws Exception {
        LivePlatform platform = new LivePlatform(args.length > 0 ? Integer.parseInt(args[0]) : 0, 0);
        for (int i = 1; i < args.length; i++) {
            String[] room = args[i].split(":");
            platform.addRoom(room[0], room[1], room[2]);
        }
        platform.start();
        System.out.println("live platform: api " + platform.apiUrl() + " chat " + platform.chat.url() + " status "
                + platform.statusWebServer + " ingest " + platform.ingestUrl);
        Thread.sleep(Long.MAX_VALUE);
    }
}
