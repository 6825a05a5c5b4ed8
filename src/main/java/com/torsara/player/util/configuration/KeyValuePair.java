/*
 * Immutable pair of a configuration key and its string value, both fixed at construction.
 */
package com.torsara.player.util.configuration;

/**
 * One configuration entry.
 */
public class KeyValuePair {

	private final String _key;
	private final String _value;

	public KeyValuePair(String key, String value) {
		_key = key;
		_value = value;
	}

	public String getKey() {
		return _key;
	}

	public String getValue() {
		return _value;
	}

}
