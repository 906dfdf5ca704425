package com.torrobex.sdk.tracker;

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
        return key.toString().toLowerCase();
    }
}
