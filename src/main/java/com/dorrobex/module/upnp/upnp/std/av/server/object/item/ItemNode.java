package com.dorrobex.module.upnp.upnp.std.av.server.object.item;

import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;

/**
 * An item of a content directory; its dc:date as milliseconds since the epoch.
 */
public class ItemNode extends ContentNode {
	/**
	 * Zero, the epoch, until set.
	 */
	private long dateTime;

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
}
