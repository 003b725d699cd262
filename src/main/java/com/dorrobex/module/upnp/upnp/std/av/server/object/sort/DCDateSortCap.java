/*
 * Sort capability for "dc:date" that orders item nodes by getDateTime, earlier first.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.sort;

import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SortCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.item.ItemNode;

public class DCDateSortCap implements SortCap {
	public DCDateSortCap() {
	}

	////////////////////////////////////////////////
	//	Type
	////////////////////////////////////////////////
	
	public String getType() {
		return "dc:date";
	}
	
	////////////////////////////////////////////////
	//	Compare
	////////////////////////////////////////////////

	public int compare(ContentNode conNode1, ContentNode conNode2)
	{
		int result = 0;
		
		// Null nodes and nodes that are not ItemNode return 0, so they compare equal to
		// everything.
		if ((conNode1 == null) || (conNode2 == null))
			return result;

		if ((conNode1 instanceof ItemNode) == false)
			return result;
		if ((conNode2 instanceof ItemNode) == false)
			return result;
			
		ItemNode itemNode1 = (ItemNode)conNode1;
		ItemNode itemNode2 = (ItemNode)conNode2;

		long itemTime1 = itemNode1.getDateTime();
		long itemTime2 = itemNode2.getDateTime();
		
		if (itemTime1 == itemTime2)
			return 0;
		
		// Comparing directly gives -1 or 1 and avoids casting the long difference to int, which
		// would lose its sign for large gaps.
		return (itemTime1 < itemTime2) ? -1 : 1;
	}

}
