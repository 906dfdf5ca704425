/*
 * Holds an asset URL and its update timestamp read from a JSON object; parse builds an instance,
 * the getters expose the values, and log writes them to the debug log.
 */
package com.torrobex.sdk.config;

import com.torrobex.sdk.util.Logger;
import org.json.JSONObject;

public class AssetConfig {
    private String url;
    private long updatedTime;

    public AssetConfig() {
        url = null;
        updatedTime = 0;
    }

    /**
     * Returns null for a null object; a missing key leaves url null or updatedTime 0.
     */
    public static AssetConfig parse(JSONObject json) {
        AssetConfig config = null;

        if (json != null) {
            config = new AssetConfig();

            config.url = json.optString("url", null);
            config.updatedTime = json.optLong("updated_time", 0L);
        }

        return config;
    }

    public String getUrl() {
        return url;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void log() {
        Logger.debug(" [Asset Config] :");
        Logger.debug(String.format("  [Url] : %s", url == null?"NULL":url));
        Logger.debug(String.format("  [Updated Time] : %d", updatedTime));
    }
}
