/*
 * Lists payload field keys, each named on the wire by its lowercase constant name.
 */
package com.torrobex.sdk.tracker;

import java.util.Locale;

public enum PayloadKey {
    TYPE,
    CAT,
    VERSION,
    TIME,
    DEVICE_ID,
    NT,
    DEBUG,
    PROPS,
    CRYSTAL_ID;

    public static String keyName(PayloadKey key) {
        // Locale.US makes DEVICE_ID map to device_id under any default locale; a null key throws
        // NullPointerException.
        return key.toString().toLowerCase(Locale.US);
    }
}
