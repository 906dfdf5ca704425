/*
 * Sends crash reports as JSON to a configured server endpoint, acting as a report sender for the
 * crash library. When a crash is handed to send, buildReport gathers device and app details plus
 * the stack trace into a JSON object, which is posted with a blocking HTTP client. Every failure
 * along the way is swallowed and only logged in development builds, so a report that cannot be
 * built or delivered is dropped without retry.
 */
package com.torrobex.sdk.ads;

import android.content.Context;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.util.DeviceInfo;
import com.torrobex.sdk.util.Logger;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CrashReporter implements ReportSender {

    /**
     * Needed by buildReport for the app version and crystal_id lookups, and passed to the HTTP
     * post call.
     */
    private Context context = null;

    public CrashReporter(final Context ctx) {

        context = ctx;
    }

    @Override
    public void send(final CrashReportData report) {

        if (SdkConfig.isDevelopment) {
            Logger.debug("Sending crash report");
        }

        JSONObject json = buildReport(report);
        if (SdkConfig.isDevelopment) {
            Logger.debug("%s", json.toString());
        }

        StringEntity body = null;
        try {
            // If the body cannot be encoded, send returns without posting, so that report is lost.
            body = new StringEntity(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }

            return;
        }

        try {
            // The synchronous client blocks the calling thread until the request completes or
            // times out, so the post finishes before send returns.
            final SyncHttpClient handle = new SyncHttpClient();
            final ReportResponseHandler resp = this.new ReportResponseHandler();
            // Caps the wait at 5000 ms so a slow or unreachable server cannot stall crash handling
            // for long.
            handle.setTimeout(5000);
            handle.post(context, SdkConfig.crashReportUrl, body, "application/json", resp);
        } catch (final Exception e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * If any put throws, the remaining fields are skipped and the partly filled object is still
     * returned and sent, e.g. a failure on "av" leaves only "ot", "mf" and "dm".
     */
    private JSONObject buildReport(final CrashReportData report) {

        JSONObject json = new JSONObject();

        try {

            json.put("ot", 0);
            json.put("mf", DeviceInfo.getManufacturer());
            json.put("dm", DeviceInfo.getDeviceModel());
            json.put("ov", DeviceInfo.getOsVersion());
            json.put("av", DeviceInfo.getAppVersion(context));
            json.put("sv", DeviceInfo.getSdkVersion());
            json.put("crystal_id", DeviceInfo.getCrystalId(context));
            json.put("description", report.get(ReportField.STACK_TRACE));

        } catch (Exception e) {

            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }

        return json;
    }

    /**
     * Callbacks only log the outcome in development builds; the response body is ignored and
     * failures are not retried.
     */
    class ReportResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onProgress(final int bytesWritten, final int totalSize) {
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers,
                final String responseBody) {

            if (SdkConfig.isDevelopment) {
                Logger.debug("Report crash report success");
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers,
                final String responseBody,
                final Throwable error) {

            if (SdkConfig.isDevelopment) {
                Logger.debug("Report crash report failure");
            }
        }
    }
}
