/*
 * Wraps an AsyncHttpClient to issue GET requests and reduces the library's response callbacks to
 * two: onSuccess for a JSON object body, and onFailure with the HTTP status code for everything
 * else.
 */
package com.torrobex.sdk.ads;

import android.content.Context;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHttpHelper {

    private Context context = null;
    private AsyncHttpClient client = null;

    public interface JsonCallback {

        void onFailure(final int statusCode);
        void onSuccess(final JSONObject response);
    }

    public JsonHttpHelper(final Context ctx) {

        context = ctx;
        client = new AsyncHttpClient();
        // A 60000 ms (60 s) timeout for each request.
        client.setTimeout(60 * 1000);
    }

    /**
     * params is appended to url unchanged, so it must carry its own "?" and "&" separators; for
     * example, "/ads" with "?k=1" requests "/ads?k=1". Null params request the url alone.
     */
    public void requestJson(final String url, String params, final JsonCallback callback) {

        if (params == null) {
            params = "";
        }

        if (SdkConfig.isDevelopment) {
            Logger.info("HTTP_GET[%s] %s", url, params);
        }

        client.get(context, url + params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final Header[] headers,
                    final JSONObject response) {

                // Only a JSON object body counts as success; the status code and headers are not
                // passed on.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                    final Throwable error, final JSONObject response) {

                callback.onFailure(statusCode);
            }

            // an answer that is not a JSON object (a JSON array, a text or HTML page) fails too
            @Override
            public void onSuccess(final int statusCode, final Header[] headers,
                    final JSONArray response) {

                callback.onFailure(statusCode);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                    final Throwable error, final JSONArray response) {

                callback.onFailure(statusCode);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                    final String response, final Throwable error) {

                callback.onFailure(statusCode);
            }
        });
    }
}
