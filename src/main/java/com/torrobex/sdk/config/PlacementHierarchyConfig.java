/*
 * Holds the URL and update timestamp of a placement hierarchy, read by parse from a JSON object
 * and printed by log, using the same keys as AssetConfig.
 */
package com.torrobex.sdk.config;

import com.torrobex.sdk.util.Logger;
import org.json.JSONObject;

public class PlacementHierarchyConfig {
    private long updatedTime;
    private String url;

    public PlacementHierarchyConfig() {
        this.updatedTime = 0;
        this.url = null;
    }

    /**
     * A null json gives null rather than an empty instance, so callers must check; an absent
     * "updated_time" becomes 0 and an absent "url" stays null.
     */
    public static PlacementHierarchyConfig parse(JSONObject json) {
        PlacementHierarchyConfig config = null;

        if (json != null) {
            config = new PlacementHierarchyConfig();

            config.updatedTime = json.optLong("updated_time", 0L);
            config.url = json.optString("url", null);
        }

        return config;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getUrl() {
        return url;
    }

    public void log() {
        Logger.debug(" [Placement Hierarchy Config] :");
        Logger.debug(String.format("  [Updated Time] : %d", updatedTime));
        Logger.debug(String.format("  [Url] : %s", url == null?"NULL":url));
    }
}
