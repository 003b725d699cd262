/*
 * Imitates a DLNA renderer only as far as discovery and transport state go: unlike a real
 * renderer, it listens on a loopback port of its own instead of the SSDP multicast group, sends no
 * alive notices, and plays nothing.
 */
package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for a DLNA media renderer (a TV or box on the network), which cannot be had here.
 * On loopback, on ports the OS picks, it answers SSDP M-SEARCH (unicast to searchPort()),
 * serves its description over HTTP and keeps the transport state that the AVTransport SOAP
 * actions SetAVTransportURI, Play, Pause, Stop and Seek set: URI, state, position. An action
 * the state does not allow gets a UPnP fault. No media is played.
 * Start: mvn -q compile exec:java -Dexec.mainClass=renderer.MediaRenderer -Dexec.args="Its Name"
 */
public class MediaRenderer implements Closeable {
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public final String name;
    public final String uuid = UUID.randomUUID().toString();
    private final DatagramSocket ssdp;
    private final HttpServer http;
    private String uri = "";
    private String state = "NO_MEDIA_PRESENT";
    private String position = "0:00:00";

    public MediaRenderer(String name) throws IOException {
        this.name = name;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ssdp = new DatagramSocket(0, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // Only the description and the control URL are served here, so the SCPD and event URLs
        // that the description lists get HTTP 404; a real renderer serves its service description
        // and takes event subscriptions.
        http.createContext("/description.xml", x -> reply(x, 200, description()));
        http.createContext("/AVTransport/control", this::control);
        http.start();
        Thread t = new Thread(this::answerSearches, "renderer-ssdp");
        t.setDaemon(true);
        t.start();
    }

    public int searchPort() {
        return ssdp.getLocalPort();
    }

    public synchronized String uri() {
        return uri;
    }

    /** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
    public synchronized String state() {
        return state;
    }

    /** H:MM:SS */
    public synchronized String position() {
        return position;
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String m = new String(p.getData(), 0, p.getLength(), "UTF-8");
                String st = m.replaceAll("(?si).*\r\nST:\\s*([^\r\n]*).*", "$1").trim();
                if (m.startsWith("M-SEARCH") && (st.equals("ssdp:all") || st.equals(TYPE) || st.equals(AVT))) {
                    byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://"
                            + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort()
                            + "/description.xml\r\nSERVER: stand-in UPnP/1.0\r\nST: " + st + "\r\nUSN: uuid:" + uuid
                            + "::" + st + "\r\n\r\n").getBytes("UTF-8");
                    ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + TYPE + "</deviceType><friendlyName>" + name + "</friendlyName>"
                + "<UDN>uuid:" + uuid + "</UDN><serviceList><service><serviceType>" + AVT + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport/scpd.xml</SCPDURL>"
                + "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL>"
                + "</service></serviceList></device></root>";
    }

    private void control(HttpExchange x) throws IOException {
        String action = x.getRequestHeaders().getFirst("SOAPACTION").replace("\"", "").replaceAll(".*#", "");
        int error = 0;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document body = f.newDocumentBuilder().parse(x.getRequestBody());
            synchronized (this) {
                error = apply(action, body);
                System.out.println("renderer " + name + ": " + action + " -> " + state + " " + position + " " + uri);
            }
        } catch (Exception e) {
            error = 402;
        }
        if (error == 0) {
            reply(x, 200, envelope("<u:" + action + "Response xmlns:u=\"" + AVT + "\"/>"));
        } else {
            reply(x, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                    + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + error
                    + "</errorCode></UPnPError></detail></s:Fault>"));
        }
    }

    /** Applies an action to the state; gives 0 or a UPnP error code. */
    private int apply(String action, Document body) {
        boolean media = !state.equals("NO_MEDIA_PRESENT");
        switch (action) {
            case "SetAVTransportURI":
                uri = arg(body, "CurrentURI");
                state = "STOPPED";
                position = "0:00:00";
                return 0;
            case "Play":
                if (!media)
                    return 701;
                // While the state is PLAYING, the position stays where Seek or Stop left it,
                // unlike a real renderer, whose position advances during playback.
                state = "PLAYING";
                return 0;
            case "Pause":
                if (!state.equals("PLAYING"))
                    return 701;
                state = "PAUSED_PLAYBACK";
                return 0;
            case "Stop":
                if (!media)
                    return 701;
                state = "STOPPED";
                position = "0:00:00";
                return 0;
            case "Seek":
                if (!media)
                    return 701;
                String target = arg(body, "Target");
                if (!"REL_TIME".equals(arg(body, "Unit")) || !target.matches("\\d+:[0-5]\\d:[0-5]\\d"))
                    return 711;
                position = target;
                return 0;
            default:
                return 401;
        }
    }

    private static String arg(Document body, String name) {
        NodeList l = body.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange x, int status, String xml) throws IOException {
        byte[] b = xml.getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(status, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    /** Goes away: answers nothing more. */
    public void close() {
        ssdp.close();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        MediaRenderer r = new MediaRenderer(args.length > 0 ? String.join(" ", args) : "Stand-in TV");
        System.out.println("renderer " + r.name + " uuid " + r.uuid + ": search it with -D"
                + "dlna.search.address=127.0.0.1:" + r.searchPort());
        Thread.currentThread().join();
    }
}
