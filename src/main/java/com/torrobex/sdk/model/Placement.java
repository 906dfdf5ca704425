/*
 * Holds an ad type and a name, and only the name has a getter.
 */
package com.torrobex.sdk.model;

public class Placement {
	private String name = null;
	private AdType adType = null;

	public Placement(AdType adType, String name) {
		this.adType = adType;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

}
