package com.dorrobex.module.upnp.upnp.std.av.server.object;

/**
 * A node of a content directory: its id, its dc:title and its upnp:class.
 */
public class ContentNode {
	/**
	 * All three stay null until set.
	 */
	private String id;
	private String title;
	private String upnpClass;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUPnPClass() {
		return upnpClass;
	}

	public void setUPnPClass(String upnpClass) {
		this.upnpClass = upnpClass;
	}
}
