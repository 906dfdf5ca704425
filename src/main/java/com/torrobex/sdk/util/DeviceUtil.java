package com.torrobex.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen and device facts; init() hands it the context first.
 */
public class DeviceUtil {

    private static Context context = null;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    // no advertising id service on this build: ad tracking is never limited
    public static boolean isLimitAdTracking() {
        return false;
    }

    public static boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLegacyMode() {
        return getApiLevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getDpi() {
        return metrics().densityDpi;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
