/*
 * Search capability for the "@id" property: compare matches a content node only when the criteria
 * operator is equality and the criteria value equals the node's ID exactly.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.search;

import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SearchCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SearchCriteria;

public class IdSearchCap implements SearchCap {
	  
	public IdSearchCap() {
	}

	////////////////////////////////////////////////
	//	PropertyName
	////////////////////////////////////////////////

	public String getPropertyName() {
		return "@id";
	}

	////////////////////////////////////////////////
	//	Compare
	////////////////////////////////////////////////

	public boolean compare(SearchCriteria searchCri, ContentNode conNode) 
	{
		String searchCriID = searchCri.getValue();
		String conID = conNode.getID();

		// A missing value on either side never matches.
		if (searchCriID == null || conID == null)
			return false;

		// Any operator other than equality returns false, even when the IDs are equal.
		if (searchCri.isEQ() == true) 
		{
			if (searchCriID.compareTo(conID) == 0)
				return true;
		}

		return false;
	}

}
