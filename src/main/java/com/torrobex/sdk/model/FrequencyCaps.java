/*
 * Keeps per-key counts split by integer day, and converts them to and from nested JSON shaped as
 * {key: {day: count}}. fromJson drops days below a cutoff while reading. increment creates a key's
 * counter on first use and adds into its day, and total sums every day still held. Parse and build
 * errors are logged only in development mode and yield null.
 */
package com.torrobex.sdk.model;

import android.util.SparseIntArray;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FrequencyCaps {

	public static class FrequencyCounter {

		private SparseIntArray counts = null;

		public FrequencyCounter() {
			this.counts = new SparseIntArray();
		}

		/**
		 * Day keys are parsed as integers, and a non-numeric key or non-integer value makes the
		 * whole counter null. Example: with from = 10, {"9":2,"10":3} keeps only day 10 with count
		 * 3.
		 */
		public static FrequencyCounter fromJson(JSONObject json, int from) {
			try {
				FrequencyCounter counter = new FrequencyCounter();
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					int day = Integer.parseInt(key);
					if (day >= from) {
						counter.counts.put(day, json.getInt(key));
					}
				}
				return counter;
			} catch (Exception e) {
				if (SdkConfig.isDevelopment) {
					Logger.error(e);
				}
			}
			return null;
		}

		public static JSONObject toJson(FrequencyCounter counter) {
			try {
				// Returns null rather than an empty object when no days are held, so
				// FrequencyCaps.toJson leaves that key out.
				if (counter == null || counter.counts == null || counter.counts.size() == 0) {
					return null;
				}

				JSONObject json = new JSONObject();
				for (int i = 0; i < counter.counts.size(); i++) {
					int day = counter.counts.keyAt(i);
					int count = counter.counts.valueAt(i);
					json.put(String.valueOf(day), count);
				}
				return json;
			} catch (Exception e) {
				if (SdkConfig.isDevelopment) {
					Logger.error(e);
				}
			}
			return null;
		}

		public void add(int day, int count) {
			// SparseIntArray.get returns 0 for a missing day, so the first add for a day simply
			// stores count.
			int oldCount = this.counts.get(day);
			this.counts.put(day, oldCount + count);
		}

		public int total() {
			int count = 0;
			if (this.counts != null) {
				for (int i = 0; i < this.counts.size(); i++) {
					count += this.counts.valueAt(i);
				}
			}
			return count;
		}

		@Override
		public String toString() {
			if (this.counts != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				for (int i = 0; i < this.counts.size(); i++) {
					int day = this.counts.keyAt(i);
					int count = this.counts.valueAt(i);
					sb.append(String.format("{%d : %d}", day, count));
				}
				sb.append("]");
				return sb.toString();
			}
			return "";
		}
	}

	private Map<String, FrequencyCounter> counters = null;

	public FrequencyCaps() {
		this.counters = new HashMap<String, FrequencyCounter>();
	}

	public static FrequencyCaps fromJson(JSONObject json, int from) {
		try {
			FrequencyCaps caps = new FrequencyCaps();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getJSONObject throws if a value is not an object, which ends the whole parse
				// with null, whereas a counter that fails its own parse is just skipped.
				FrequencyCounter counts = FrequencyCounter.fromJson(json.getJSONObject(key), from);
				if (counts != null) {
					caps.counters.put(key, counts);
				}
			}
			return caps;
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}
		}
		return null;
	}

	public static JSONObject toJson(FrequencyCaps caps) {
		if (caps == null) {
			return null;
		}

		try {
			JSONObject json = new JSONObject();
			if (caps.counters != null) {
				Set<String> keys = caps.counters.keySet();
				for (String key : keys) {
					FrequencyCounter counts = caps.counters.get(key);
					if (counts != null) {
						JSONObject jsonCounts = FrequencyCounter.toJson(counts);
						if (jsonCounts != null) {
							json.put(key, jsonCounts);
						}
					}
				}
			}
			return json;
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}
		}
		return null;
	}

	public Set<String> keys() {
		// HashMap.keySet is a live view of the map, not a copy.
		return (this.counters == null) ? null : this.counters.keySet();
	}

	public FrequencyCounter get(String key) {
		return (this.counters == null) ? null : this.counters.get(key);
	}

	public void increment(String key, int day, int count) {
		if (this.counters != null) {
			// Creates the counter lazily, so callers need not register a key before counting it.
			if (!this.counters.containsKey(key)) {
				this.counters.put(key, new FrequencyCounter());
			}
			this.counters.get(key).add(day, count);
		}
	}

}
