/*
 * Exercises the network module through the bridge under Robolectric. It covers the device address,
 * connectivity and network type read from a shadowed ConnectivityManager, a download speed taken
 * from shadowed traffic counters, the title of a locally served page, and ping results. call
 * builds a step from a method name, an args string and a wait. ret waits up to 20000 ms and reads
 * the first line's ret. sleep lets time pass and returns whatever lines the module printed
 * meanwhile, which is how the repeating speed reports are caught.
 */
package com.caldato.networkaddress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bridge.Bridge;
import bridge.BridgeWebView;
import web.FileServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkAddressModuleTest {
    private final Bridge bridge = new Bridge();

    private List<JSONObject> call(String method, String args, long wait) throws Exception {
        // The method name goes in unquoted, which the lenient org.json parser reads as a string.
        return bridge.step(new JSONObject("{module:'" + NetworkAddressModule.class.getName()
                + "', call:" + method + ", wait:" + wait + ", args:" + args + "}"));
    }

    private JSONObject ret(String method, String args) throws Exception {
        return call(method, args, 20000).get(0).getJSONObject("ret");
    }

    private List<JSONObject> sleep(long ms) throws Exception {
        return bridge.step(new JSONObject("{sleep:" + ms + "}"));
    }

    @Test
    public void getGivesThisMachinesAddress() throws Exception {
        // The address must be a real, non-loopback address that belongs to one of this machine's
        // interfaces.
        InetAddress address = InetAddress.getByName(ret("get", "{}").getString("address"));
        assertFalse(address.isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(address));
    }

    @Test
    public void connectivityFollowsTheHost() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) bridge.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ret("isNetConnected", "{}").getBoolean("status"));
        // A connected mobile network reports status true and type "0" as a string. With no active
        // network, the status is false and the type is "-1".
        assertEquals("0", ret("getNetworkType", "{}").getString("type"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ret("isNetConnected", "{}").getBoolean("status"));
        assertEquals("-1", ret("getNetworkType", "{}").getString("type"));
    }

    @Test
    public void speedComesFromTrafficCountersUntilStopped() throws Exception {
        // With the counter at 0, the first report is 0.0 KB/s. Setting 1 << 20 bytes, which is
        // 1024 KB received, makes the next report, caught within 1500 ms of sleep, exceed 100
        // KB/s.
        ShadowTrafficStats.setTotalRxBytes(0);
        assertEquals("0.0 KB/s", ret("netWorkSpeedListener", "{}").getString("NetWorkSpeed"));
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        String speed = sleep(1500).get(0).getJSONObject("ret").getString("NetWorkSpeed");
        assertTrue(speed, Double.parseDouble(speed.replace(" KB/s", "")) > 100);
        // A second listener call is followed by stop. After that, 1500 ms pass with no report at
        // all.
        call("netWorkSpeedListener", "{}", 0);
        call("stopNetWorkSpeedListener", "{}", 0);
        assertTrue(sleep(1500).isEmpty());
    }

    @Test
    @Config(shadows = BridgeWebView.class)
    public void titleAndUrlComeFromATitledPage() throws Exception {
        File root = Files.createTempDirectory("pages").toFile();
        Files.writeString(new File(root, "a.html").toPath(), "<html><head><title>Page A</title></head></html>");
        Files.writeString(new File(root, "b.html").toPath(), "<html><body>no title</body></html>");
        try (FileServer server = new FileServer(root, 0)) {
            // A page without a title gives no reply within 1000 ms. The titled page gives back its
            // URL and its title text.
            assertTrue(call("getTitleAndUrl", "{url:'" + server.url("b.html") + "'}", 1000).isEmpty());
            JSONObject ret = ret("getTitleAndUrl", "{url:'" + server.url("a.html") + "'}");
            assertEquals(server.url("a.html"), ret.getString("url"));
            assertEquals("Page A", ret.getString("title"));
        }
    }

    @Test
    public void pingTellsWhetherTheTargetAnswers() throws Exception {
        // Loopback answers, while a name under the reserved .invalid domain never resolves and
        // reports status false.
        assertTrue(ret("ping", "{target:'127.0.0.1'}").getBoolean("status"));
        assertFalse(ret("ping", "{target:'nosuch.invalid'}").getBoolean("status"));
    }

    @Test
    public void emptyTargetGivesCode6() throws Exception {
        // ping and pingTest both reject an empty target with success false and err code 6.
        for (String method : new String[]{"ping", "pingTest"}) {
            JSONObject line = call(method, "{target:''}", 3000).get(0);
            assertFalse(line.getBoolean("success"));
            assertEquals(6, line.getJSONObject("err").getInt("code"));
        }
    }

    @Test
    public void pingTestMeasuresTheReplies() throws Exception {
        // Sends three probes of 100 bytes to loopback. All three are sent and received with 0
        // loss, and min is no more than avg, which is no more than max.
        JSONObject ret = ret("pingTest", "{target:'127.0.0.1', size:100, time:3, timeout:1}");
        assertEquals(3, ret.getInt("sent"));
        assertEquals(3, ret.getInt("received"));
        assertEquals(0, ret.getDouble("loss"), 0);
        assertTrue(ret.getDouble("min") <= ret.getDouble("avg") && ret.getDouble("avg") <= ret.getDouble("max"));
    }

    @Test
    public void pingTestSendsFourWhenNoCountIsGiven() throws Exception {
        // time:0 falls back to four probes.
        assertEquals(4, ret("pingTest", "{target:'127.0.0.1', time:0}").getInt("sent"));
    }

    @Test
    public void pingWithoutStatisticsReportsItsMessage() throws Exception {
        // An unresolvable target yields no statistics. pingTest then fails with code 99 and a
        // message that names the target.
        JSONObject line = call("pingTest", "{target:'nosuch.invalid'}", 20000).get(0);
        assertFalse(line.getBoolean("success"));
        assertEquals(99, line.getJSONObject("err").getInt("code"));
        assertTrue(line.getJSONObject("err").getString("msg").contains("nosuch.invalid"));
    }
}
