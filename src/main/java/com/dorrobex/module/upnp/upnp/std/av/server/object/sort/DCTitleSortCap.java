/*
 * Sort capability for "dc:title" that orders content nodes by title using String.compareTo, which
 * is case-sensitive.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.sort;

import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SortCap;

public class DCTitleSortCap implements SortCap {
	public DCTitleSortCap() {
	}

	////////////////////////////////////////////////
	//	Type
	////////////////////////////////////////////////
	
	public String getType() {
		return "dc:title";
	}
	
	////////////////////////////////////////////////
	//	Compare
	////////////////////////////////////////////////

	public int compare(ContentNode conNode1, ContentNode conNode2)
	{
		int result = 0;
		
		if ((conNode1 == null) || (conNode2 == null))
			return result;
			
		String title1 = conNode1.getTitle();
		String title2 = conNode2.getTitle();
		// A null node or title makes the pair compare equal, returning 0.
		if ((title1 == null) || (title2 == null))
			return result;
			
		// Uppercase letters have lower char values, so "Apple" sorts before "apple".
		return title1.compareTo(title2);
	}

}
