/*
 * Lists the event kinds the tracker emits and converts names in both directions.
 */
package com.torrobex.sdk.tracker;

import java.util.Locale;

public enum EventType {
    UNKNOWN,
    REGISTER,
    UPGRADE,
    OPEN,
    CLOSE,
    FETCH,
    IMPRESSION,
    CLICK,
    VIDEO_VIEW,
    REMOVE,
    MUTE,
    UNMUTE,
    REPLAY,
    AD_REQUEST;

    /**
     * Matching ignores case; an unmatched or null name gives UNKNOWN instead of throwing.
     */
    public static EventType parse(String name) {
        EventType eventType;
        try {
            eventType = EventType.valueOf(name.toUpperCase(Locale.US));
        } catch (Exception e) {
            eventType = UNKNOWN;
        }
        return eventType;
    }

    /**
     * Lowercase name, e.g. VIDEO_VIEW becomes "video_view".
     */
    public static String toWireName(EventType eventType) {
        return eventType.toString().toLowerCase(Locale.US);
    }
}
