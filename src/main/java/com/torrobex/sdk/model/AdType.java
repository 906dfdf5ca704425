/*
 * Ad formats, with fromString matching names case-insensitively and yielding UNKNOWN for null or
 * unmatched text.
 */
package com.torrobex.sdk.model;

public enum AdType {

	UNKNOWN,
	SPLASH,
	STREAM,
	BANNER;

	public static AdType fromString(String typeStr) {
		AdType type = null;
		try {
			type = AdType.valueOf(typeStr.toUpperCase());
		} catch (Exception e) {
			type = AdType.UNKNOWN;
		}
		return type;
	}
}
