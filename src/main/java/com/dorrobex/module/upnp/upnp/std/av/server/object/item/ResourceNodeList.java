/*
 * Untyped Vector whose getResourceNode casts the element at index to ResourceNode.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.item;

import java.util.Vector;

public class ResourceNodeList extends Vector {
	public ResourceNode getResourceNode(int index) {
		return (ResourceNode) get(index);
	}
}
