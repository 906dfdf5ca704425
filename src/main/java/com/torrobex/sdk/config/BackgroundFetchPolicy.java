package com.torrobex.sdk.config;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When and how much to fetch: {"interval_ms","constraints":[...],"battery_threshold","window_ms",
 * "quotas":{group:[prefetch limit at the group's n-th show, ...]}}.
 */
public class BackgroundFetchPolicy {

    public enum ConstraintType {
        DISABLED,
        WIFI_ONLY,
        HIGH_BATTERY_LEVEL
    }

    public static class PlacementQuota {

        public static class QuotaSlot {
            private int limit;
            private int used;

            QuotaSlot(int limit, int used) {
                this.limit = limit;
                this.used = used;
            }

            public int getLimit() {
                return limit;
            }

            // the shows the group had when this slot began
            public int getUsed() {
                return used;
            }
        }

        private List<QuotaSlot> slots = new ArrayList<QuotaSlot>();

        public QuotaSlot getSlot(int index) {
            // An index outside the slots gives null, never an exception.
            return (index >= 0 && index < slots.size()) ? slots.get(index) : null;
        }
    }

    private long intervalMillis = DateUtils.HOUR_IN_MILLIS;
    private List<ConstraintType> constraints = new ArrayList<ConstraintType>();
    private int batteryThreshold = 30;
    private long windowMs = DateUtils.DAY_IN_MILLIS;
    private Map<String, PlacementQuota> quotas = new HashMap<String, PlacementQuota>();

    public static BackgroundFetchPolicy parse(JSONObject json) {
        // A null json gives a null policy, not the defaults.
        if (json == null) {
            return null;
        }
        BackgroundFetchPolicy policy = new BackgroundFetchPolicy();
        // Missing keys keep the defaults: an interval of one hour, a battery threshold of 30 and a
        // window of one day.
        policy.intervalMillis = json.optLong("interval_ms", policy.intervalMillis);
        policy.batteryThreshold = json.optInt("battery_threshold", policy.batteryThreshold);
        policy.windowMs = json.optLong("window_ms", policy.windowMs);
        JSONArray constraints = json.optJSONArray("constraints");
        for (int i = 0; constraints != null && i < constraints.length(); i++) {
            // A name that is not a ConstraintType makes valueOf throw, which ends the whole parse.
            policy.constraints.add(ConstraintType.valueOf(constraints.optString(i)));
        }
        JSONObject quotas = json.optJSONObject("quotas");
        JSONArray names = (quotas == null) ? null : quotas.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            PlacementQuota quota = new PlacementQuota();
            JSONArray limits = quotas.optJSONArray(names.optString(i));
            for (int n = 0; limits != null && n < limits.length(); n++) {
                // The n-th limit becomes slot n. For "g":[3,1] the slots are (limit 3, used 0) and
                // (limit 1, used 1).
                quota.slots.add(new PlacementQuota.QuotaSlot(limits.optInt(n), n));
            }
            policy.quotas.put(names.optString(i), quota);
        }
        return policy;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public List<ConstraintType> getConstraints() {
        return constraints;
    }

    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    public long getWindowMs() {
        return windowMs;
    }

    public PlacementQuota getQuota(String group) {
        PlacementQuota quota = quotas.get(group);
        // An unknown group gets an empty quota, never null; getSlot on it always returns null.
        return (quota == null) ? new PlacementQuota() : quota;
    }
}
