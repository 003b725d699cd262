/*
 * Checks casting with the DLNA classes against a MediaRenderer reached on loopback. AllShareProxy
 * searches, a DMRDeviceBrocastFactory listener refreshes the device list, and RemotePlayer sends
 * actions whose outcomes come back on a callback. Each test gets a fresh renderer in start, and
 * end unregisters the listener, stops the engine and closes the renderer. Outcomes are queued as
 * text in results and taken one at a time. The last test parses a device description and SOAP
 * replies from strings, with no network.
 */
package com.dorrobex.module.dlna.control.rendercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.dlna.control.model.DMRDeviceBrocastFactory;
import com.dorrobex.module.upnp.upnp.Device;

import bridge.Bridge;
import renderer.MediaRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives AllShareProxy and RemotePlayer as YJOxPlayerModule does, against the renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCastingTest {
    private final Bridge bridge = new Bridge();
    /**
     * A shared instance from getInstance, so end has to stop its engine for the next test to
     * search from scratch.
     */
    private final AllShareProxy proxy = AllShareProxy.getInstance(bridge.activity);
    private final DMRDeviceBrocastFactory factory = new DMRDeviceBrocastFactory(bridge.activity);
    /**
     * Callback outcomes as "action ok" strings, in arrival order; result takes them from the
     * front.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Replaced, not appended, each time the factory's listener fires, with the proxy's current
     * renderer list.
     */
    private List<Device> devices = new ArrayList<>();
    private MediaRenderer renderer;

    /**
     * Only actions with a pass or fail outcome are recorded; progress, duration and transport
     * reports are ignored.
     */
    private final IRemotePlayback.Callback callback = new IRemotePlayback.Callback() {
        public void onRePlayComplete(boolean ok) { results.add("replay " + ok); }
        public void onPlayComplete(boolean ok) { results.add("play " + ok); }
        public void onPauseComplete(boolean ok) { results.add("pause " + ok); }
        public void onStopComplete(boolean ok) { results.add("stop " + ok); }
        public void onGetProgressComplete(boolean ok, int progress) { }
        public void onGetDurationComplete(boolean ok, int duration) { }
        public void onGetTransportComplete(boolean ok, int state) { }
        public void onSeekComplete(boolean ok) { results.add("seek " + ok); }
    };

    @Before
    public void start() throws Exception {
        renderer = new MediaRenderer("Living Room");
        // A new renderer per test, with the search aimed at its port on 127.0.0.1.
        System.setProperty(AllShareProxy.SEARCH_ADDRESS, "127.0.0.1:" + renderer.searchPort());
    }

    @After
    public void end() {
        factory.unRegisterListener();
        proxy.stopEngine();
        renderer.close();
    }

    private void await(BooleanSupplier done) throws Exception {
        // Allows 10 s of wall-clock time and pumps the bridge 20 ms between checks, so callbacks
        // posted to it can run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); bridge.loop(20, null)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private String result() throws Exception {
        await(() -> !results.isEmpty());
        // Removes the oldest outcome, so each call to result matches exactly one action in order.
        return results.remove(0);
    }

    private Device listed() {
        for (Device d : devices) {
            // Devices are matched by UUID, not by name, so other devices on the list are ignored.
            if (d.getUUID().equals(renderer.uuid))
                return d;
        }
        return null;
    }

    private Device search() throws Exception {
        // The listener is registered before the search starts, so no device report arrives before
        // devices can take it.
        factory.registerListener(isSel -> devices = proxy.getmDeviceOperator().getDMRDeviceList());
        proxy.startSearch();
        await(() -> listed() != null);
        return listed();
    }

    @Test
    public void findsTheRendererAndDrivesIt() throws Exception {
        Device d = search();
        assertEquals("Living Room", d.getFriendlyName());
        RemotePlayer player = new RemotePlayer();
        player.registerCallback(callback);

        player.pause(d);
        // Pausing before anything is loaded fails, and the renderer stays in NO_MEDIA_PRESENT.
        assertEquals("pause false", result());
        assertEquals("NO_MEDIA_PRESENT", renderer.state());

        player.play(d, "http://media.invalid/a.mp4?x=1&y=2");
        assertEquals("play true", result());
        // The URL reaches the renderer exactly, including the ? and both & characters.
        assertEquals("http://media.invalid/a.mp4?x=1&y=2", renderer.uri());
        assertEquals("PLAYING", renderer.state());
        player.pause(d);
        assertEquals("pause true", result());
        assertEquals("PAUSED_PLAYBACK", renderer.state());
        // play without a URL resumes and reports through onRePlayComplete.
        player.play(d);
        assertEquals("replay true", result());
        assertEquals("PLAYING", renderer.state());
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so the renderer shows 1:02:05.
        player.seekTo(d, 3725000);
        assertEquals("seek true", result());
        assertEquals("1:02:05", renderer.position());
        player.stop(d);
        // The stop outcome is still expected after unregisterCallback.
        player.unregisterCallback();
        assertEquals("stop true", result());
        assertEquals("STOPPED", renderer.state());
    }

    @Test
    public void aRendererGoneFailsAndLeavesTheList() throws Exception {
        Device d = search();
        // Closing the renderer after it was found makes the next action fail, and the device later
        // leaves the list.
        renderer.close();
        RemotePlayer player = new RemotePlayer();
        player.registerCallback(callback);
        player.play(d);
        assertEquals("replay false", result());
        await(() -> listed() == null);
    }

    @Test
    public void descriptionAndSoapResponsesAreRead() throws Exception {
        String description = "<root xmlns='urn:schemas-upnp-org:device-1-0'><URLBase>http://10.0.0.9:8080/dev/</URLBase>"
                + "<device><friendlyName> TV </friendlyName><UDN>uuid:abc</UDN><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType><controlURL>rc</controlURL></service>"
                + "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><controlURL>avt/ctl</controlURL></service>"
                + "</serviceList></device></root>";
        Device d = Device.parse(new ByteArrayInputStream(description.getBytes()), "http://10.0.0.9:8080/desc.xml");
        // The friendly name is trimmed of spaces, and the UDN loses its uuid: prefix.
        assertEquals("TV", d.getFriendlyName());
        assertEquals("abc", d.getUUID());
        assertEquals("http://10.0.0.9:8080/dev/avt/ctl", d.getControlURL());
        String noBase = description.replaceAll("<URLBase>.*</URLBase>", "");
        // Without URLBase it is resolved against the description's own URL, so /desc.xml gives way
        // to /avt/ctl.
        assertEquals("http://10.0.0.9:8080/avt/ctl",
                Device.parse(new ByteArrayInputStream(noBase.getBytes()), "http://10.0.0.9:8080/desc.xml").getControlURL());
        // A description with no AVTransport service parses to null.
        assertNull(Device.parse(new ByteArrayInputStream(description.replace("AVTransport", "X").getBytes()), "http://h/"));

        // Turns the Play request envelope into a PlayResponse to act as a successful reply.
        String ok = RemotePlayer.envelope("Play", "").replace("<u:Play ", "<u:PlayResponse ").replace("</u:Play>", "</u:PlayResponse>");
        // A reply counts only when the action, status 200 and the AVTransport namespace all match;
        // each later line breaks one of them.
        assertTrue(RemotePlayer.isResponse("Play", 200, new ByteArrayInputStream(ok.getBytes())));
        assertFalse(RemotePlayer.isResponse("Pause", 200, new ByteArrayInputStream(ok.getBytes())));
        assertFalse(RemotePlayer.isResponse("Play", 500, new ByteArrayInputStream(ok.getBytes())));
        assertFalse(RemotePlayer.isResponse("Play", 200, new ByteArrayInputStream(ok.replace(Device.AV_TRANSPORT, "urn:x").getBytes())));
    }
}
