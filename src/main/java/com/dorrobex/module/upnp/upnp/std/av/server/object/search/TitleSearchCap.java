/*
 * Search capability for "dc:title" that tests a node's title against the criteria value using the
 * criteria's operator, either an ordering test by String.compareTo or substring containment.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.search;

import com.dorrobex.module.upnp.upnp.std.av.server.object.ContentNode;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SearchCap;
import com.dorrobex.module.upnp.upnp.std.av.server.object.SearchCriteria;

public class TitleSearchCap implements SearchCap {
	  
	public TitleSearchCap() {
	}
	  
	////////////////////////////////////////////////
	//	PropertyName
	////////////////////////////////////////////////

	public String getPropertyName() {
		return "dc:title";
	}

	////////////////////////////////////////////////
	//	Compare
	////////////////////////////////////////////////

	public boolean compare(SearchCriteria searchCri, ContentNode conNode) 
	{
		String searchCriTitle = searchCri.getValue();
		String conTitle = conNode.getTitle();

		if (searchCriTitle == null || conTitle == null)
			return false;

		// The sign is for node title versus criteria value, so for title "b" and value "a" cmpRet
		// is positive, which matches only a greater-than criteria.
		int cmpRet = conTitle.compareTo(searchCriTitle);

		if (cmpRet == 0) {
			if ( (searchCri.isEQ()) || (searchCri.isLE()) || (searchCri.isGE()) )
				return true;
		}

		if (cmpRet < 0) {
			if (searchCri.isLT())
				return true;
		}

		if (cmpRet > 0) {
			if (searchCri.isGT())
				return true;
		}
	
		// Reached when no ordering test matched; indexOf finds the value anywhere in the title, so
		// "ab" in "cab" gives 1 and satisfies contains.
		int idxRet = conTitle.indexOf(searchCriTitle);
		if (idxRet >= 0) {
			if (searchCri.isContains())
				return true;
		}

		if (idxRet < 0 && searchCri.isDoesNotContain()) {
			return true;
		}

		return false;
	}

}
