/*
 * Reports whether a package name is installed by asking PackageManager for its info. A null name,
 * or a name the PackageManager reports as not found, gives false.
 */
package com.torrobex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (packageName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // Only success matters here; the returned info is discarded.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                // NameNotFoundException do nothing, return the default value.
            }
        }

        return installed;
    }
}
