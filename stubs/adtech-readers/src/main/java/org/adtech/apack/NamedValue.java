/*
 * Stand-in for the maker's apack record field (see BinaryApackNamedReader).
 */
package org.adtech.apack;

public class NamedValue {
	private final String name;
	private final String value;

	public NamedValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
