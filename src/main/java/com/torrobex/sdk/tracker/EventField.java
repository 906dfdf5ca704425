package com.torrobex.sdk.tracker;

public enum EventField {
    OS_TYPE("ot"),
    OS_VERSION("ov"),
    DEVICE_MODEL("dm"),
    MANUFACTURER("mf"),
    APP_VERSION("av"),
    SDK_VERSION("sv"),
    CARRIER("cr"),
    LONGITUDE("lon"),
    LATITUDE("lat"),
    DURATION("duration"),
    ITEM_ID("adid"),
    REQUESTS("requests");

    private String wireName;

    EventField(String wireName) {
        this.wireName = wireName;
    }

    public static String fieldName(EventField field) {
        return field.wireName;
    }
}
