package com.torrobex.sdk.config;

import org.json.JSONObject;

/**
 * Where the event tracker sends its records: {"account_id","identity_pool_id","unauth_role","region",
 * "stream","flush_delay_ms","min_video_duration_ms"}.
 */
public class TrackerSettings {
    private String accountId;
    private String identityPoolId;
    private String unauthRole;
    private String regionName;
    private String streamName;
    private long flushDelayMs;
    private long minVideoDurationMs;

    public static TrackerSettings parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TrackerSettings settings = new TrackerSettings();
        settings.accountId = json.optString("account_id");
        settings.identityPoolId = json.optString("identity_pool_id");
        settings.unauthRole = json.optString("unauth_role");
        settings.regionName = json.optString("region", "AP_NORTHEAST_1");
        settings.streamName = json.optString("stream");
        settings.flushDelayMs = json.optLong("flush_delay_ms", 60000L);
        settings.minVideoDurationMs = json.optLong("min_video_duration_ms", 3000L);
        return settings;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public String getUnauthRole() {
        return unauthRole;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getStreamName() {
        return streamName;
    }

    public long getFlushDelayMs() {
        return flushDelayMs;
    }

    public long getMinVideoDurationMs() {
        return minVideoDurationMs;
    }
}
