package com.torrobex.sdk.config;

import org.json.JSONObject;

/**
 * The serving config the metadata url answers:
 * {"enabled","server_url","asset":{url,updated_time},"placement_hierarchy":{url,updated_time},"debug":{server},
 *  "tracker":{...},"fetch_policy":{...},"cache":{"stream_size"},"cache_ttl_ms","update_enabled",
 *  "prefetch","dynamic_prefetch","force_prefetch","tracking_paused","check_interval_ms",
 *  "stream":{"ad_interval","first_position"}}
 */
public class ServingConfig {

    public static class CacheConfig {
        private int streamSize;

        public int getStreamSize() {
            return streamSize;
        }
    }

    private JSONObject json;
    private AssetConfig assetConfig;
    private PlacementHierarchyConfig placementHierarchy;
    private DebugConfig debugConfig;
    private TrackerSettings trackerSettings;
    private BackgroundFetchPolicy fetchPolicy;
    private CacheConfig cacheConfig;

    public static ServingConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ServingConfig config = new ServingConfig();
        config.json = json;
        config.assetConfig = AssetConfig.parse(json.optJSONObject("asset"));
        config.placementHierarchy = PlacementHierarchyConfig.parse(json.optJSONObject("placement_hierarchy"));
        config.debugConfig = DebugConfig.parse(json.optJSONObject("debug"));
        config.trackerSettings = TrackerSettings.parse(json.optJSONObject("tracker"));
        config.fetchPolicy = BackgroundFetchPolicy.parse(json.optJSONObject("fetch_policy"));
        JSONObject cache = json.optJSONObject("cache");
        if (cache != null) {
            config.cacheConfig = new CacheConfig();
            config.cacheConfig.streamSize = cache.optInt("stream_size", 5);
        }
        return config;
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled", true);
    }

    public String getServerUrl() {
        return json.optString("server_url", null);
    }

    public AssetConfig getAssetConfig() {
        return assetConfig;
    }

    public PlacementHierarchyConfig getPlacementHierarchy() {
        return placementHierarchy;
    }

    public String getDebugServerUrl() {
        return (debugConfig == null) ? null : debugConfig.getServer();
    }

    public TrackerSettings getTrackerSettings() {
        return trackerSettings;
    }

    public BackgroundFetchPolicy getFetchPolicy() {
        return fetchPolicy;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public long getCacheTtlMillis() {
        return json.optLong("cache_ttl_ms", 6 * 60 * 60 * 1000L);
    }

    public long getCheckIntervalMillis() {
        return json.optLong("check_interval_ms", 24 * 60 * 60 * 1000L);
    }

    public boolean isUpdateEnabled() {
        return json.optBoolean("update_enabled", true);
    }

    public boolean isPrefetchEnabled() {
        return json.optBoolean("prefetch", true);
    }

    public boolean isDynamicPrefetch() {
        return json.optBoolean("dynamic_prefetch", true);
    }

    public boolean isForcePrefetch() {
        return json.optBoolean("force_prefetch", false);
    }

    public boolean isTrackingPaused() {
        return json.optBoolean("tracking_paused", false);
    }

    public int getAdInterval() {
        JSONObject stream = json.optJSONObject("stream");
        return (stream == null) ? 10 : stream.optInt("ad_interval", 10);
    }

    public int getFirstAdPosition() {
        JSONObject stream = json.optJSONObject("stream");
        return (stream == null) ? 3 : stream.optInt("first_position", 3);
    }
}
