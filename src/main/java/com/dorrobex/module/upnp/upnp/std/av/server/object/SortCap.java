package com.dorrobex.module.upnp.upnp.std.av.server.object;

/**
 * Orders two nodes by one property, as a Comparator does.
 */
public interface SortCap {
	String getType();

	/**
	 * Negative, zero or positive as conNode1 sorts before, with or after conNode2.
	 */
	int compare(ContentNode conNode1, ContentNode conNode2);
}
