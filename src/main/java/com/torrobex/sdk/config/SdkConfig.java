/*
 * Builds endpoint URLs and a packed version code once at class load: the environment's ordinal
 * picks an entry from each URL array, and pointAt may swap its host; 1.1.15 packs to 10010015.
 */
package com.torrobex.sdk.config;

public class SdkConfig {
    enum Environment {
        DEVELOP, PRODUCTION
    }

    /**
     * PRODUCTION's ordinal is 1, so each URL comes from the second array entry.
     */
    private static final Environment environment = Environment.PRODUCTION;

    private static String [] metadataUrls = {
        "http://metadata-dev.sdk.example/adcfg",
        "http://metadata.sdk.example/adcfg"
    };

    private static String [] crashReportUrls = {
        "http://203.0.113.10:8080/api/1/CrashReports",
        "http://web.sdk.example:8080/api/1/CrashReports"
    };

    private static String [] adPreviewUrls = {
        "http://203.0.113.10:8080/api/1/AdPreview",
        "http://web.sdk.example:8080/api/1/AdPreview"
    };

    private static final int [] versionParts = {1, 1, 15};

    // the system property torrobex.server ("http://host:port") points the ad server's addresses at another host
    private static final String server = System.getProperty("torrobex.server");

    private static String pointAt(String url) {
        return server == null ? url : url.replaceFirst("^http://[^/]+", server);
    }

    public static final boolean isDevelopment =
            (environment != Environment.PRODUCTION);
    public final static String apiTag = "I2WAPI";

    // major * 10000000 + minor * 10000 + patch
    public final static int versionCode = versionParts[0] * 10000000 +
            versionParts[1] * 10000 + versionParts[2];

    /**
     * Static fields initialize in text order, so server must stay declared above these or pointAt
     * would see null.
     */
    public final static String metadataUrl =
            pointAt(metadataUrls[environment.ordinal()]);

    public final static String crashReportUrl =
            pointAt(crashReportUrls[environment.ordinal()]);

    public final static String adPreviewUrl =
            pointAt(adPreviewUrls[environment.ordinal()]);

}
