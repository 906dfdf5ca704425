/*
 * Helpers for strings: an emptiness test that also treats the literal text "null" as empty, and
 * reduction of a dotted class name to its last segment.
 */
package com.torrobex.sdk.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0 ||
                ((str != null) && (str.equals("null"))));
    }

    public static String getSimpleName(String clsName) {
        StringBuffer simpleNameBuffer = new StringBuffer("");
        // With "a.b.C" the last dot is at index 3, so "C" is kept. A name without dots comes back
        // whole, and a null name throws.
        int dotLocation = clsName.lastIndexOf('.');
        if (dotLocation != -1) {
            simpleNameBuffer.append(clsName.substring(dotLocation + 1));
        } else {
            simpleNameBuffer.append(clsName);
        }

        return simpleNameBuffer.toString();
    }
}
