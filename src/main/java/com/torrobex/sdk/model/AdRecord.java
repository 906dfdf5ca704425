package com.torrobex.sdk.model;

import org.json.JSONObject;

/**
 * What the store keeps of one ad: last view time, impressions and its ADProfile.ProfileStatus ordinal.
 */
public class AdRecord {

	private int adId;
	private long lastView;
	private int impressions;
	private int state;
	private int clicks;

	public AdRecord(int adId, long lastView, int impressions, int state) {
		this.adId = adId;
		this.lastView = lastView;
		this.impressions = impressions;
		this.state = state;
	}

	public static AdRecord fromJson(JSONObject json) {
		AdRecord r = new AdRecord(json.optInt("adid"), json.optLong("last_view"), json.optInt("impressions"), json.optInt("state"));
		r.clicks = json.optInt("clicks");
		return r;
	}

	public JSONObject toJson() throws Exception {
		return new JSONObject().put("adid", adId).put("last_view", lastView).put("impressions", impressions).put("state", state).put("clicks", clicks);
	}

	public int getAdId() {
		return adId;
	}

	public long getLastView() {
		return lastView;
	}

	public int getImpressions() {
		return impressions;
	}

	public int getState() {
		return state;
	}

	public void markImpression(long now) {
		impressions++;
		lastView = now;
	}

	public void markClick() {
		clicks++;
	}

	public void setState(int state) {
		this.state = state;
	}
}
