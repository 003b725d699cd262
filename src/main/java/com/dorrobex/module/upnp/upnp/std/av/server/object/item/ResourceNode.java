package com.dorrobex.module.upnp.upnp.std.av.server.object.item;

/**
 * A res element of an item.
 */
public class ResourceNode {
}
