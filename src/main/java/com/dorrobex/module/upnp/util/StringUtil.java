/*
 * Tells whether a string is non-null and holds at least one character.
 */
package com.dorrobex.module.upnp.util;

public final class StringUtil {
	public static final boolean hasData(String value) {
		return value != null && value.length() > 0;
	}
}
