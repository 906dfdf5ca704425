package com.torrobex.sdk.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A tracking url call: a GET, or a POST of the JSON body when there is one; tried up to the given times.
 */
public class TrackingRequest {

    private boolean debug;

    public TrackingRequest(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns true on the first answer below 400, so redirects count as success. If every try
     * fails and any of them threw, the last exception is rethrown; otherwise the result is false.
     * With tries of 0 or less, no request is made.
     */
    public boolean send(String url, JSONObject body, int tries) throws Exception {
        Exception last = null;
        for (int i = 0; i < tries; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                // Only the status code is used. The connection is dropped before logging.
                conn.disconnect();
                if (debug) {
                    Logger.debug("tracking [%s] -> %d", url, code);
                }
                if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
                    return true;
                }
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        return false;
    }
}
