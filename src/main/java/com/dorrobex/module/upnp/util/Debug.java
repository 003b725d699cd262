/*
 * Reports an exception by printing its string form to standard error.
 */
package com.dorrobex.module.upnp.util;

public final class Debug {
	public static final void warning(Exception e) {
		System.err.println("upnp warning: " + e);
	}
}
