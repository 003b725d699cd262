package com.dorrobex.module.upnp.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A media renderer found on the network: the name and UUID from its description, where the
 * description lies, and the control URL of its AVTransport service.
 */
public class Device {
	public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	private final String friendlyName;
	private final String uuid;
	private final String location;
	private final String controlURL;

	private Device(String friendlyName, String uuid, String location, String controlURL) {
		this.friendlyName = friendlyName;
		this.uuid = uuid;
		this.location = location;
		this.controlURL = controlURL;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	/** The UDN without its "uuid:" prefix. */
	public String getUUID() {
		return uuid;
	}

	public String getLocation() {
		return location;
	}

	public String getControlURL() {
		return controlURL;
	}

	/** Fetches and parses the description at location. */
	public static Device load(String location) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(location).openConnection();
		// Timeouts are in milliseconds.
		con.setConnectTimeout(3000);
		con.setReadTimeout(5000);
		try (InputStream in = con.getInputStream()) {
			return parse(in, location);
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Reads a device description. Relative URLs resolve against URLBase, else against the
	 * description's own location. Gives null for a device without an AVTransport service.
	 */
	public static Device parse(InputStream description, String location) throws Exception {
		Document doc = parser().parse(description);
		Element root = doc.getDocumentElement();
		String base = text(root, "URLBase");
		// The wildcard matches service elements in any namespace; this needs the namespace-aware
		// parser that parser() builds.
		NodeList services = doc.getElementsByTagNameNS("*", "service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			String type = text(service, "serviceType");
			// Any AVTransport version matches, not only the :1 of AV_TRANSPORT; the first matching
			// service wins.
			if (type != null && type.startsWith("urn:schemas-upnp-org:service:AVTransport:")) {
				// An absolute controlURL is kept as it is; a relative one is resolved against
				// URLBase when present, else against location.
				URL control = new URL(new URL(base != null ? base : location), text(service, "controlURL"));
				// The first UDN anywhere under the root, not necessarily that of the device
				// holding the service; the same goes for friendlyName.
				String udn = text(root, "UDN");
				if (udn != null && udn.startsWith("uuid:"))
					udn = udn.substring(5);
				return new Device(text(root, "friendlyName"), udn, location, control.toString());
			}
		}
		return null;
	}

	public static javax.xml.parsers.DocumentBuilder parser() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	/** The trimmed text of the first element under e with that local name, in any namespace. */
	public static String text(Element e, String name) {
		NodeList nodes = e.getElementsByTagNameNS("*", name);
		// Descendants come in document order, so the first one in the text is taken.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
