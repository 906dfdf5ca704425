/*
 * Classifies integer network type codes: 1 to 5 map to names, anything else to "UNKNOWN".
 */
package com.torrobex.sdk.tracker;

public class NetworkUtils {
    /**
     * Codes 0 and 1 count as unknown.
     */
    public static boolean isKnownType(int type) {
        return type != 0
                && type != 1;
    }

    /**
     * Every code except 2 and 5 counts as slow.
     */
    public static boolean isSlowType(int type) {
        return type != 2
                && type != 5;
    }

    public static String networkTypeName(int type) {
        switch (type) {
            case 1:
                return "NONE";
            case 2:
                return "WIFI";
            case 3:
                return "2G";
            case 4:
                return "3G";
            case 5:
                return "4G";
        }
        return "UNKNOWN";
    }
}
