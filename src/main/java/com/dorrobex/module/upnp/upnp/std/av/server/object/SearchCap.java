package com.dorrobex.module.upnp.upnp.std.av.server.object;

/**
 * Tells whether a node matches a search criterion on one property.
 */
public interface SearchCap {
	String getPropertyName();

	/**
	 * True when conNode meets searchCri on the property getPropertyName names.
	 */
	boolean compare(SearchCriteria searchCri, ContentNode conNode);
}
