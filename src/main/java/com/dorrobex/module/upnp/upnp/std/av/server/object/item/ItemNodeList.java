/*
 * Untyped Vector whose getItemNode casts the element at index to ItemNode.
 */
package com.dorrobex.module.upnp.upnp.std.av.server.object.item;

import java.util.Vector;

public class ItemNodeList extends Vector {
	public ItemNode getItemNode(int index) {
		return (ItemNode) get(index);
	}
}
