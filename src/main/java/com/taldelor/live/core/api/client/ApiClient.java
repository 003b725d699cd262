package com.taldelor.live.core.api.client;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.api.callback.ApiCallback;
import com.taldelor.live.core.api.request.StatisticRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the platform web API: a JSON body posted to a path under GLConfig.getApiUrl(), the
 * token in the Authorization header, a JSON answer. Calls run one at a time on the API thread,
 * and callbacks run there too.
 */
public class ApiClient {
    /**
     * One daemon thread: calls run strictly in the order they were sent, and a pending call never
     * keeps the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLApi");
        thread.setDaemon(true);
        return thread;
    });

    public void send(StatisticRequest request, ApiCallback callback) {
        send("/statistic", request.getAccessToken(), request.getBody(), callback);
    }

    public void send(String path, String token, String body, ApiCallback callback) {
        executor.execute(() -> call(path, token, body, callback));
    }

    /** Sends and waits until the callback has run. */
    public void sendAndWait(String path, String token, String body, ApiCallback callback) {
        try {
            // get() returns only after the call and its callback are done. An interrupt or a
            // failure inside the call comes back as a RuntimeException.
            executor.submit(() -> call(path, token, body, callback)).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A JSON object body from keys and values given in turn. */
    public static String body(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            // Keys at even indexes must be Strings, each followed by its value; body("a", 1, "b",
            // true) gives {"a":1,"b":true}.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    private static void call(String path, String token, String body, ApiCallback callback) {
        int code;
        JSONObject answer = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(GLConfig.getApiUrl() + path).openConnection();
            // Connecting may take up to 5 s and each read up to 10 s before the call counts as
            // failed.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                conn.setRequestProperty("Authorization", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            code = conn.getResponseCode();
            // For 400 and above the server's JSON body comes from the error stream, so callers
            // still see it.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            // Any failure, including a timeout or an answer that is not JSON, ends as -102 with a
            // null answer, even if a status was already read.
            code = -102;
        }
        // Runs exactly once per call, on the API thread.
        callback.onResponse(code, answer);
    }
}
