package com.dorrobex.module.upnp.upnp.std.av.server.object;

/**
 * One relation of a search: an operator of the ContentDirectory search grammar ("=", "<=",
 * ">=", "<", ">", "contains", "doesNotContain") and the value it is applied with.
 */
public class SearchCriteria {
	private final String operation;
	private final String value;

	public SearchCriteria(String operation, String value) {
		this.operation = operation;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean isEQ() {
		// Operators compare case-sensitively, so "Contains" passes none of these tests; a null
		// operation makes all of them false.
		return "=".equals(operation);
	}

	public boolean isLE() {
		return "<=".equals(operation);
	}

	public boolean isGE() {
		return ">=".equals(operation);
	}

	public boolean isLT() {
		return "<".equals(operation);
	}

	public boolean isGT() {
		return ">".equals(operation);
	}

	public boolean isContains() {
		return "contains".equals(operation);
	}

	public boolean isDoesNotContain() {
		return "doesNotContain".equals(operation);
	}
}
