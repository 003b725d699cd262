/*
 * Sort capability for "upnp:class" that orders content nodes lexicographically by their class
 * string.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.sort;

import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SortCap;

public class UPnPClassSortCap implements SortCap {
	public UPnPClassSortCap() {
	}

	////////////////////////////////////////////////
	//	Type
	////////////////////////////////////////////////
	
	public String getType() {
		return "upnp:class";
	}
	
	////////////////////////////////////////////////
	//	Compare
	////////////////////////////////////////////////

	public int compare(ContentNode conNode1, ContentNode conNode2)
	{
		int result = 0;
		
		if ((conNode1 == null) || (conNode2 == null))
			return result;
	
		String upnpClass1 = conNode1.getUPnPClass();
		String upnpClass2 = conNode2.getUPnPClass();
		// Null nodes or classes return 0 and count as equal.
		if ((upnpClass1 == null) || (upnpClass2 == null))
			return result;
		
		// A prefix sorts first, so "object.item" comes before "object.item.audioItem".
		return upnpClass1.compareTo(upnpClass2);
	}
}
