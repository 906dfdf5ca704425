package com.torrobex.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torrobex.sdk.config.SdkConfig;

public class DeviceInfo {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        // the SDK's version code as text
        return String.valueOf(SdkConfig.versionCode);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // "" when the package info cannot be read
            return "";
        }
    }

    // the app's id at the ad server: <meta-data android:name="CRYSTAL_ID">
    public static String getCrystalId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = (info.metaData == null) ? null : info.metaData.get("CRYSTAL_ID");
            // String.valueOf because Android returns a numeric meta-data value as a number, not a
            // string; "" when the key is absent
            return id == null ? "" : String.valueOf(id);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = (tm == null) ? null : tm.getNetworkOperatorName();
        // "" when there is no telephony service or no operator name
        return name == null ? "" : name;
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure.ANDROID_ID; "" when the platform returns null
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
