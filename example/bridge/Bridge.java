package bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The host's part of the start: a window on Robolectric in which JS-bridge modules are made by
 * class name and their jsmethods called, one script line at a time. Each callback is printed as
 * one JSON line {as, call, name (the event an addEventListener call named), success, ret, err,
 * delete}; so is each toast, {toast}. Script lines (JSON; blank lines and lines starting with # are skipped):
 * <pre>
 * {"module":"com.x.Module", "as":"a", "call":"method", "args":{...}, "wait":5000, "for":0}
 *     calls jsmethod_method of instance "a" (made on first use; "as" defaults to the class),
 *     then runs the main looper until this call has called back or "wait" ms have passed,
 *     and for "for" ms more whatever happens
 * {"media":"source", "width":320, "height":240, "duration":10000, "rotation":0, "frames":[2000],
 *  "file":"path"}
 *     registers what Robolectric's MediaMetadataRetriever and MediaPlayer return for a source,
 *     and, where "file" holds the source's bytes, for a local copy of them
 * {"sleep":1000}   runs the main looper that long
 * </pre>
 */
public class Bridge {

    public static void main(String[] args) {
        // Robolectric reads this when its runner starts, so it is set before JUnitCore runs the
        // test class.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnitCore makes Run itself and passes no arguments, so the script path reaches it
        // through a system property.
        System.setProperty("bridge.script", args[0]);
        int failures = 0;
        for (Failure f : JUnitCore.runClasses(Run.class).getFailures()) {
            System.err.println(f.getTrace());
            failures++;
        }
        // Exits 1 when any failure was reported; each failure's trace has already gone to stderr.
        System.exit(failures == 0 ? 0 : 1);
    }

    /** The device's browser engine and traffic counter are this host's (see each stand-in). */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {BridgeWebView.class, BridgeTrafficStats.class})
    public static class Run {
        @Test
        public void run() throws Exception {
            new Bridge().run(Files.readAllLines(new File(System.getProperty("bridge.script")).toPath()));
        }
    }

    public final Activity activity;
    public final UZWebView webView;
    /** Every line printed so far. */
    public final List<JSONObject> out = new ArrayList<>();
    /**
     * One module instance per "as" name, kept for the whole run; a later line with the same "as"
     * reuses it whatever its "module" says.
     */
    private final Map<String, UZModule> modules = new HashMap<>();
    /**
     * Keyed by the SHA-256 of a "file"'s bytes, so a copy with the same content matches at any
     * path.
     */
    private final Map<String, JSONObject> copies = new HashMap<>();
    /**
     * Callbacks may come from any thread; the queue is drained on the test thread by print, in the
     * order the results were added.
     */
    private final ConcurrentLinkedQueue<JSONObject> results = new ConcurrentLinkedQueue<>();
    /**
     * How many toasts have already been seen, so each pass prints only when the count grows.
     */
    private int toasts;

    public Bridge() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        activity.setContentView(window);
        // the device is on wifi, as the players expect (they hold back on a mobile network)
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // its cameras: id 0 faces back, id 1 front
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so each camera's id equals its
            // facing.
            ShadowCamera.addCameraInfo(facing, camera);
        }
        // The player asks copyOf for a source that has no registered info.
        ShadowMediaPlayer.setMediaInfoProvider(this::copyOf);
        File fs = new File(activity.getFilesDir(), "fs");
        fs.mkdirs();
        // A relative default resolves against the working directory.
        File widget = new File(System.getProperty("bridge.widget", "example/assets/widget")).getAbsoluteFile();
        // Made last, once network, cameras and media answers are in place.
        webView = new UZWebView(activity, window, new UZWidgetInfo(widget, fs));
    }

    public void run(List<String> script) throws Exception {
        for (String line : script) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                step(new JSONObject(line));
            }
        }
        for (UZModule m : modules.values()) {
            // onClean is not public, so it is reached through reflection on UZModule; the lookup
            // works for any subclass.
            Method onClean = UZModule.class.getDeclaredMethod("onClean");
            onClean.setAccessible(true);
            onClean.invoke(m);
        }
        // Gives anything that cleaning posts a chance to run and be printed.
        loop(200, null);
    }

    /** Runs one script line; gives the lines printed for it. */
    public List<JSONObject> step(JSONObject line) throws Exception {
        // Output up to here belongs to earlier lines; only what follows is returned.
        int from = out.size();
        if (line.has("media")) {
            media(line);
        } else if (line.has("sleep")) {
            loop(line.getLong("sleep"), null);
        } else {
            // A line that names only a known "as" needs no "module"; on first use an empty
            // "module" makes Class.forName fail and the run with it.
            String as = line.optString("as", line.optString("module"));
            UZModule module = module(as, line.optString("module"));
            String call = line.getString("call");
            JSONObject args = line.optJSONObject("args");
            // a listener's answers name the event it was added for
            String name = call.equals("addEventListener") && args != null ? args.optString("name", null) : null;
            // This call's results only; the wait below stops at the first of them, while later
            // ones, such as a listener's, are still printed by later loops.
            List<JSONObject> mine = new ArrayList<>();
            UZModuleContext ctx = new UZModuleContext(args == null ? new JSONObject() : args, module,
                    (ok, ret, err, delete) -> results.add(result(as, call, name, ok, ret, err, delete, mine)));
            // Needs a public jsmethod_<call>(UZModuleContext), inherited or not; whatever it
            // throws fails the run.
            module.getClass().getMethod("jsmethod_" + call, UZModuleContext.class).invoke(module, ctx);
            loop(line.optLong("wait", 5000), mine);
            // With the default "for" of 0 the loop still makes one pass, because it is a do-while.
            loop(line.optLong("for", 0), null);
        }
        // A copy, so later output does not change the list returned.
        return new ArrayList<>(out.subList(from, out.size()));
    }

    public UZModule module(String as, String className) throws Exception {
        UZModule m = modules.get(as);
        if (m == null) {
            m = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(as, m);
        }
        return m;
    }

    /**
     * ret and err are copied through their text, so later changes a module makes to those objects
     * do not alter the printed line; a missing one prints as null.
     */
    private static JSONObject result(String as, String call, String name, boolean ok, JSONObject ret,
                                     JSONObject err, boolean delete, List<JSONObject> mine) {
        JSONObject r = new JSONObject();
        try {
            r.put("as", as).put("call", call).putOpt("name", name).put("success", ok)
                    .put("ret", ret == null ? JSONObject.NULL : new JSONObject(ret.toString()))
                    .put("err", err == null ? JSONObject.NULL : new JSONObject(err.toString()))
                    .put("delete", delete);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Filled on a callback thread and read by loop on the test thread, so both lock the list.
        synchronized (mine) {
            mine.add(r);
        }
        return r;
    }

    /** Runs the main looper for up to ms, with its clock kept to real time; stops early once
     *  the given list has an entry. */
    public void loop(long ms, List<JSONObject> until) throws InterruptedException {
        // Each pass advances the looper clock 10 ms and then sleeps 10 ms of real time, so the two
        // keep roughly in step; 5000 ms is at most about 500 passes.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Printed after idling, so callbacks posted during this pass are emitted in it.
            print();
            if (until != null) {
                synchronized (until) {
                    if (!until.isEmpty()) {
                        // Returns before sleeping, so a prompt answer costs no further 10 ms.
                        return;
                    }
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private void print() {
        // Several toasts shown within one pass produce one line, holding the latest toast's text.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            JSONObject t = new JSONObject();
            try {
                t.put("toast", ShadowToast.getTextOfLatestToast());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            emit(t);
        }
        for (JSONObject r; (r = results.poll()) != null; ) {
            emit(r);
        }
    }

    private void emit(JSONObject line) {
        out.add(line);
        System.out.println(line);
    }

    private void media(JSONObject m) throws Exception {
        if (m.has("file")) {
            // The file is hashed now, so it must exist and be readable when this line runs.
            copies.put(digest(new File(m.getString("file"))), m);
        }
        register(DataSource.toDataSource(m.getString("media")), m);
    }

    /** A local copy of a medium whose "file" was given (a player's cache) plays as the medium. */
    private ShadowMediaPlayer.MediaInfo copyOf(DataSource source) {
        try {
            // The source's text is held in a private field, read through reflection.
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            // A file: URI and a plain path both give the local path, since a plain path parses as
            // a URI with that path.
            File file = new File(Uri.parse((String) path.get(source)).getPath());
            JSONObject m = file.isFile() ? copies.get(digest(file)) : null;
            if (m == null) {
                return null;
            }
            // Registered under this source too, so later lookups of it, and the metadata
            // retriever, find it directly.
            register(source, m);
            return ShadowMediaPlayer.getMediaInfo(source);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String digest(File file) throws Exception {
        // Hex without leading zeros; it is only compared with other digests made here, so the form
        // matches.
        return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))).toString(16);
    }

    private void register(DataSource source, JSONObject m) throws Exception {
        // Defaults are 320x240, 10000 ms and rotation 0.
        int w = m.optInt("width", 320), h = m.optInt("height", 240);
        int duration = m.optInt("duration", 10000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                "" + m.optInt("rotation", 0));
        JSONArray frames = m.optJSONArray("frames");
        for (int i = 0; frames != null && i < frames.length(); i++) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Frame i gets red 40*i mod 256 (i=1 gives 40, i=7 gives 24), so frames can be told
            // apart.
            frame.eraseColor(Color.rgb(40 * i % 256, 120, 200));
            // Script times are in ms and addFrame takes microseconds: 2000 becomes 2000000.
            ShadowMediaMetadataRetriever.addFrame(source, frames.getLong(i) * 1000, frame);
        }
        // The second argument is a preparation delay of 0, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
}
