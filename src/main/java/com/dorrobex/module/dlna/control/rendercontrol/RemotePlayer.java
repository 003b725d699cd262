/*
 * Turns playback commands into AVTransport SOAP POSTs to a renderer's control URL. Each public
 * command calls send, which queues its actions on one daemon worker; there action posts each
 * envelope and isResponse checks the reply, and the first failure skips the rest. The outcome is
 * posted to the main looper, where a Result routes it to the matching Callback method.
 */
package com.dorrobex.module.dlna.control.rendercontrol;

import android.os.Handler;
import android.os.Looper;

import com.dorrobex.module.upnp.upnp.Device;
import com.dorrobex.module.upnp.util.Debug;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends AVTransport SOAP actions to a renderer, one at a time in the order called. Each call
 * answers once, on the main thread, through the Callback registered when it was made, so a
 * stop followed at once by unregisterCallback still reports.
 */
public class RemotePlayer implements IRemotePlayback {
    /**
     * One thread, so commands reach the renderer in call order and never overlap; daemon, so it
     * never holds the process open.
     */
    private final Executor worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "dlna-control");
            t.setDaemon(true);
            return t;
        }
    });
    private Callback mCallback;

    /**
     * Picks which Callback method a command reports to, so send is the same for every command.
     */
    private interface Result {
        void report(Callback callback, boolean isSuccess);
    }

    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    public void unregisterCallback() {
        mCallback = null;
    }

    /** Sets the URI and plays it: onPlayComplete. */
    public void play(Device device, String url) {
        // Two actions: Play is sent only if SetAVTransportURI succeeded.
        send(device, new Result() {
            public void report(Callback c, boolean ok) {
                c.onPlayComplete(ok);
            }
        }, "SetAVTransportURI", "<CurrentURI>" + escape(url) + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>",
                "Play", "<Speed>1</Speed>");
    }

    /** Plays on from where it stands: onRePlayComplete. */
    public void play(Device device) {
        send(device, new Result() {
            public void report(Callback c, boolean ok) {
                c.onRePlayComplete(ok);
            }
        }, "Play", "<Speed>1</Speed>");
    }

    public void pause(Device device) {
        send(device, new Result() {
            public void report(Callback c, boolean ok) {
                c.onPauseComplete(ok);
            }
        }, "Pause", "");
    }

    public void stop(Device device) {
        send(device, new Result() {
            public void report(Callback c, boolean ok) {
                c.onStopComplete(ok);
            }
        }, "Stop", "");
    }

    /** To a position in milliseconds: onSeekComplete. */
    public void seekTo(Device device, int position) {
        // Milliseconds to H:MM:SS, dropping the part below a second: 3725500 gives s = 3725, so
        // 1:02:05.
        int s = position / 1000;
        String target = String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        send(device, new Result() {
            public void report(Callback c, boolean ok) {
                c.onSeekComplete(ok);
            }
        }, "Seek", "<Unit>REL_TIME</Unit><Target>" + target + "</Target>");
    }

    /** Runs the actions (name, arguments, name, arguments...) until one fails. */
    private void send(final Device device, final Result result, final String... actions) {
        // Copied now into a final local, so a later unregisterCallback changes only the field.
        final Callback callback = mCallback;
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                // actions holds name/arguments pairs, so its length must be even; the loop stops
                // at the first false.
                for (int i = 0; ok && i < actions.length; i += 2) {
                    ok = action(device, actions[i], actions[i + 1]);
                }
                final boolean isSuccess = ok;
                // With no callback at call time the actions still run and the outcome is dropped.
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            result.report(callback, isSuccess);
                        }
                    });
                }
            }
        });
    }

    private static boolean action(Device device, String action, String arguments) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(device.getControlURL()).openConnection();
            // These timeouts keep a silent renderer from holding the single worker, and every
            // command queued behind it, indefinitely.
            con.setConnectTimeout(3000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The SOAP 1.1 form: service type and action name joined by #, in double quotes.
            con.setRequestProperty("SOAPACTION", "\"" + Device.AV_TRANSPORT + "#" + action + "\"");
            try (OutputStream out = con.getOutputStream()) {
                out.write(envelope(action, arguments).getBytes("UTF-8"));
            }
            int status = con.getResponseCode();
            // At 400 or more the error stream, possibly null, is taken; isResponse returns false
            // before reading it, and try-with-resources skips closing a null.
            try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
                return isResponse(action, status, in);
            }
        } catch (Exception e) {
            Debug.warning(e);
            return false;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    static String envelope(String action, String arguments) {
        // InstanceID 0 always comes first; arguments go in unescaped, so callers escape text such
        // as the URL. Pause with "" gives <u:Pause
        // xmlns:u="..."><InstanceID>0</InstanceID></u:Pause>.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + Device.AV_TRANSPORT + "\"><InstanceID>0</InstanceID>"
                + arguments + "</u:" + action + "></s:Body></s:Envelope>";
    }

    /** A success is a 200 whose body holds the action's AVTransport response element. */
    static boolean isResponse(String action, int status, InputStream body) throws Exception {
        if (status != 200)
            return false;
        // A 200 body without the action's Response element counts as failure; a body that does not
        // parse throws, which action turns into false.
        Document doc = Device.parser().parse(body);
        return doc.getElementsByTagNameNS(Device.AV_TRANSPORT, action + "Response").getLength() > 0;
    }

    private static String escape(String text) {
        // & is replaced first, so the & in the entities added after it is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
