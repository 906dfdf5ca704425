/*
 * Categories that tag each tracking event payload built by EventBuilder.
 */
package com.torrobex.sdk.tracker;

public enum EventCategory {
    UNKNOWN,
    APP,
    AD,
    ADREQ,
    CUSTOM
}
