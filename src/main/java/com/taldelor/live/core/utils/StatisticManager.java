/*
 * Collects client statistics (load timings and player and publisher rates) and sends them as JSON
 * events through an ApiClient. Each event is wrapped with device info, a timestamp and either the
 * room id or the app key, then placed in a one-element JSON array and sent. Without a room
 * session, an app token is fetched first to authorize the request. A load timing pairs a begin
 * call with an end call under a key built from the load type and URL, and the finished event is
 * posted to a private handler thread. A separate static call fetches a server status page over
 * HTTP and returns its body as text.
 */
package com.taldelor.live.core.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.callback.ApiCallback;
import com.taldelor.live.core.api.client.ApiClient;
import com.taldelor.live.core.api.request.StatisticRequest;
import com.taldelor.live.core.model.AuthToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {
    /**
     * In endLoadTimeStatistic, every type except LOAD_TYPE_WEB_API maps to an event name, so web
     * API timings are measured and returned but never sent.
     */
    public static final int LOAD_TYPE_PLAY = 0;
    public static final int LOAD_TYPE_PUBLISH = 1;
    public static final int LOAD_TYPE_WEB_API = 2;
    public static final int LOAD_TYPE_SOCKET_CONNECT = 3;
    public static final int LOAD_TYPE_SOCKET_LOGIN = 4;

    private Handler handler;

    private GLRoomSession roomSession;
    private ApiClient statisticSender;
    /**
     * Start times in milliseconds keyed by buildLoadKey; an entry lasts from the begin call until
     * the end or cancel call.
     */
    private Map<String, Long> loadTimes;
    private JSONObject deviceInfo;
    private String buildLoadKey(int loadType, String url) {
        return loadType + "_" + url;
    }
    /**
     * The field is static and each constructor sets it, so sendPostMessage needs at least one
     * StatisticManager to exist first.
     */
    private static URL serverUrl;
    private static String serverStatusUrl = "http://203.0.113.10/GetServerStatus?token=YOUR_TOKEN_android&";
    // 此方法在异常或非200状态下返回空字符串

    public static String sendPostMessage(String charset) {
        HttpURLConnection conn = null;
        try {
                conn = (HttpURLConnection) serverUrl.openConnection();
                conn.setConnectTimeout(2000); // 设置超时时间
                conn.setDoInput(true); // 设置可输入
                conn.setDoOutput(true); // 设置该连接是可输出的
                conn.setRequestMethod("GET"); // 设置请求方式
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type","application/application/json");
                conn.connect();
                // 获得响应状态
                int responseCode = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    // 当正确响应时处理数据
                    // 处理响应流，必须与服务器响应流输出的编码一致
                    return readStream(conn.getInputStream(), charset);
                }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e ) {
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and only then decodes all the bytes with
     * encode, so a multi-byte character split across two chunks still decodes whole. A null
     * stream, an IO error or an unknown encoding leaves the result as "".
     */
    private static String readStream(InputStream inputStream, String encode) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        String result = "";
        if (inputStream != null) {
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    buffer.toString();
                    outputStream.write(buffer, 0, len);
                }
                result = new String(outputStream.toByteArray(), encode);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public StatisticManager() {
        this(null);
    }

    public StatisticManager(GLRoomSession roomSession) {
        // Each manager starts its own looper thread; endLoadTimeStatistic posts its events to this
        // thread, and teardown quits it.
        HandlerThread handlerThread = new HandlerThread("GLStatistic");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        loadTimes = new HashMap<String, Long>();
        this.roomSession = roomSession;

        deviceInfo = new JSONObject();
        this.statisticSender = new ApiClient();
        try {
            serverUrl = new URL(serverStatusUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        try {
            // Spaces in the model and manufacturer names become underscores.
            deviceInfo.put("model", Build.MODEL.replace(" ", "_"));
            deviceInfo.put("system_name", "Android");
            deviceInfo.put("system_version", Build.VERSION.RELEASE);
            deviceInfo.put("manufacturer", Build.MANUFACTURER.replace(" ", "_"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns null if any put fails, and sendJsonObject then sends nothing.
     */
    private JSONObject buildEvent(String eventName, JSONObject jsonObject) {
        JSONObject message = new JSONObject();
        try {
            message.put("event", eventName);
            message.put("data", jsonObject);
            message.put("device_info", getDeviceInfo());
            message.put("system_time", "" + System.currentTimeMillis());
            // With a room session, the event carries the room id; without one, it carries the app
            // key from GLConfig.
            if (roomSession != null) {
                message.put("room_id", roomSession.getRoomId());
            } else {
                message.put("app_key", GLConfig.appkey);
            }
        } catch (Exception e) {
            message = null;
            e.printStackTrace();
        }

        return message;
    }

    private JSONObject buildLoadTimeEvent(String eventName, long loadTime, String url) {
        JSONObject data = new JSONObject();
        String domain = NetworkUtil.getDomainFromUrl(url);
        NetworkUtil.HostInfo hostInfo = NetworkUtil.getHostInfo(domain);
        // Falls back to the domain itself when NetworkUtil has no host info, so host_ip may hold a
        // host name instead of an address.
        String ip = domain;
        if (hostInfo != null) {
            ip = hostInfo.ip;
        }
        try {
            data.put("load_time", loadTime + "");
            data.put("host_ip", ip);
            data.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return buildEvent(eventName, data);
    }

    private void sendEvent(final String message) {
        final StatisticRequest request = new StatisticRequest(message);
        final ApiCallback callback = new ApiCallback();

        if (roomSession != null) {
            request.setRoomSession(roomSession);
            statisticSender.send(request, callback);
        } else {
            // Without a room session the request is authorized with the app token
            GLConfig.getAppToken(new GLConfig.Callback() {
                @Override
                public void onCallback(Object result, int errcode) {
                    AuthToken authToken = (AuthToken) result;
                    // If no token comes back, the event is dropped; errcode is ignored.
                    if (authToken != null) {
                        request.setAccessToken(authToken.getAccessToken());
                        statisticSender.send(request, callback);
                    }
                }
            });
        }
    }



    private void sendJsonObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            sendJsonArray(jsonArray);
        }
    }

    private void sendJsonArray(JSONArray jsonArray) {
        sendEvent(jsonArray.toString());
    }

    public void beginLoadTimeStatistic(int loadType, String url) {
        String key = buildLoadKey(loadType, url);
        // A second begin for the same key keeps the first start time, so the timing counts from
        // the earliest begin.
        if (!loadTimes.containsKey(key)) {
            loadTimes.put(key, System.currentTimeMillis());
        }
    }

    public void cancelLoadTimeStatistic(int loadType, String url) {
        String key = buildLoadKey(loadType, url);
        loadTimes.remove(key);
    }

    /**
     * Returns 0 when no begin was recorded and -1 when success is false; otherwise it returns the
     * elapsed milliseconds, so a begin at 1000 and an end at 1350 returns 350. Past the first
     * check, the key is always removed, so a later end for it returns 0.
     */
    public long endLoadTimeStatistic(int loadType, final String url, boolean success) {
        String key = buildLoadKey(loadType, url);
        if (!loadTimes.containsKey(key)) {
            return 0;
        }

        long loadTime = success ? System.currentTimeMillis()
                - loadTimes.get(key) : -1;
        String event = null;
        switch (loadType) {
            case LOAD_TYPE_PLAY:
                event = "play_video";
                break;
            case LOAD_TYPE_PUBLISH:
                event = "publish_video";
                break;
            case LOAD_TYPE_SOCKET_CONNECT:
                event = "socket_connect";
                break;
            case LOAD_TYPE_SOCKET_LOGIN:
                event = "socket_login";
                break;
            default:
                break;
        }

        if (event != null) {
            final String eventName = event;
            // The event, including the NetworkUtil host lookup, is built and sent on the handler
            // thread, not on the caller's thread.
            handler.post(new Runnable() {
                public void run() {
                    sendJsonObject(buildLoadTimeEvent(eventName, loadTime, url));
                }
            });
        }
        loadTimes.remove(key);
        return loadTime;
    }

    public void sendPlayerStatistic(long bps, long delay,
                                    long bufferSize, int interval) {
        JSONObject data = new JSONObject();
        try {

            data.put("bps", bps);
            data.put("delay", delay);
            data.put("buffer_size", bufferSize);
            data.put("interval", interval);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike load-time events, this is built and sent on the caller's thread; if a put fails,
        // the event is still sent with the fields added before the failure.
        sendJsonObject(buildEvent("player_info", data));
    }

    public void sendPublisherStatistic(long bps, long bufferSize, int interval) {
        JSONObject data = new JSONObject();
        try {

            data.put("bps", bps);
            data.put("buffer_size", bufferSize);
            data.put("interval", interval);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJsonObject(buildEvent("publisher_info", data));
    }
    
    /**
     * Blocks the calling thread while the HTTP request runs.
     */
    public String sendPublisherStatus()
    {
        return sendPostMessage("utf-8");
    }

    /**
     * Later events use this session; setting it to null switches later events to app-token
     * authorization and the app_key field.
     */
    public void setRoomSession(GLRoomSession session) {
        roomSession = session;
    }

    /**
     * Ends the background looper once the events already posted are sent. After teardown the
     * load-time methods must not be called, because loadTimes is null.
     */
    public void teardown() {
        handler.getLooper().quitSafely();
        handler = null;
        loadTimes = null;
        roomSession = null;
    }
}
