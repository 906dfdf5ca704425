/*
 * Lists scene kinds, and no behaviour is attached to these constants here.
 */
package com.torrobex.sdk.model;

public enum SceneType {
	UNKNOWN,
	MULTIOFFER,
    SPLASH,
    VIEW,
    STREAM,
    BANNER
}
