/*
 * Carries an optional server address read from the "server" key of a JSON object, and log prints
 * it to the debug log.
 */
package com.torrobex.sdk.config;

import com.torrobex.sdk.util.Logger;
import org.json.JSONObject;

public class DebugConfig {
    private String server;

    public DebugConfig() {
        this.server = null;
    }

    /**
     * Yields null when json is null, and an instance whose server is null when the key is missing.
     */
    public static DebugConfig parse(JSONObject json) {
        DebugConfig config = null;

        if (json != null) {
            config = new DebugConfig();

            config.server = json.optString("server", null);
        }

        return config;
    }

    public String getServer() {
        return server;
    }

    public void log() {
        Logger.debug(" [Debug Config] :");
        Logger.debug(String.format("  [Server] : %s", server == null?"NULL":server));
    }
}
