/*
 * Enumerates load progress through ad list and asset fetching, plus network and general error
 * outcomes.
 */
package com.torrobex.sdk.model;

public enum LoadState {
	NONE,
	GETTING_ADLIST,
	COMPLETE_ADLIST,
	GETTING_ASSETS,
	COMPLETE_ASSETS,
	NETWORK_ERROR,
	ERROR,
}
