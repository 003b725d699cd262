package com.ping.handler;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ping library's handler (outside code that no registry serves): runs the
 * system {@code ping} (Debian iputils-ping) off the calling thread and reports what it measured.
 */
public class PingHandler {

    private static final Pattern COUNTS =
            Pattern.compile("(\\d+) packets transmitted, (\\d+) received.*?([\\d.]+)% packet loss");
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms");
    private static final String[] RTT_KEYS = {"min", "avg", "max", "mdev"};
    private static PingHandler instance;

    private Context mContext;

    public static synchronized PingHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PingHandler();
            instance.setmContext(context);
        }
        return instance;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    /**
     * args: target; size (data bytes, 56 when 0), time (packets, 4 when 0), timeout (seconds to
     * wait for a reply, 10 when 0). Reports {sent, received, loss (%), min, avg, max, mdev (ms,
     * when a reply came)}, or error code 99 with ping's message when it ran without statistics.
     */
    public void pingTest(JSONObject args, final JSCallBack callBack) throws JSONException {
        final String[] command = {"ping", "-c", orDefault(args.optInt("time"), 4),
                "-s", orDefault(args.optInt("size"), 56), "-W", orDefault(args.optInt("timeout"), 10),
                args.getString("target")};
        new Thread(() -> report(command, callBack)).start();
    }

    private static String orDefault(int value, int def) {
        return String.valueOf(value > 0 ? value : def);
    }

    private static void report(String[] command, JSCallBack callBack) {
        try {
            String out;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                process.waitFor();
            } catch (IOException | InterruptedException e) {
                out = String.valueOf(e.getMessage());
            }
            Matcher counts = COUNTS.matcher(out);
            if (!counts.find()) {
                callBack.error(null, new JSONObject().put("code", 99).put("msg", out.trim()), true);
                return;
            }
            JSONObject ret = new JSONObject()
                    .put("sent", Integer.parseInt(counts.group(1)))
                    .put("received", Integer.parseInt(counts.group(2)))
                    .put("loss", Double.parseDouble(counts.group(3)));
            Matcher rtt = RTT.matcher(out);
            if (rtt.find()) {
                for (int i = 0; i < RTT_KEYS.length; i++) {
                    ret.put(RTT_KEYS[i], Double.parseDouble(rtt.group(i + 1)));
                }
            }
            callBack.success(ret, true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
