/*
 * Parses an ad-list JSON object (count, optional server_time, items) into validated ADProfile
 * entries, and can also return a copy of such JSON with the ads whose click target is an installed
 * package removed. Both paths go through parseProfile, which discards any item ADProfile.fromJson
 * returns as null or reports as invalid. filterInstalled works on a parsed copy, so the caller's
 * object is left untouched, and it returns whatever that copy holds if an exception stops it
 * partway.
 */
package com.torrobex.sdk.model;

import android.content.Context;

import com.torrobex.sdk.debug.DebugConsole;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdList {

	private long serverTime = 0;
	private int count = 0;
	private List<ADProfile> profiles = new ArrayList<ADProfile>();

	private AdList() {
	}

	public static JSONObject filterInstalled(Context context, DebugConsole tracker, JSONObject originJSON) {
		JSONObject newJSON = new JSONObject();

		try {
			// Re-parsing the string form gives an independent copy; if anything below throws, the
			// copy built so far is returned as is, and if this parse fails the empty object from
			// above is returned.
			newJSON = new JSONObject(originJSON.toString());

			int count = newJSON.getInt("count");
			boolean hasInstalledAD = false;

			// With count zero or negative, items is never read and the copy comes back unchanged.
			if (count > 0) {
				JSONArray originItems = newJSON.getJSONArray("items");
				JSONArray newArray = new JSONArray();
				for(int i = 0; i < originItems.length(); i++) {
					JSONObject adJSON = originItems.getJSONObject(i);
					// Items rejected by parseProfile are left out of newArray, but that array only
					// replaces items when at least one installed ad was found.
					ADProfile ad = parseProfile(adJSON);
					if (ad != null) {
						int adid = ad.getAdId();
						String pkg = null;
						// The package checked is the URL of the CLICK event under the "*" key; pkg
						// stays null when either level is missing.
						if (ad.getEvents().get("*") != null) {
							if (ad.getEvents().get("*").get(EventType.CLICK) != null) {
								pkg = ad.getEvents().get("*").get(EventType.CLICK).getUrl();
							}
						}
						boolean installed = PackageUtils.isPackageInstalled(context, pkg);

						if (installed) {
							hasInstalledAD = true;
							if (SdkConfig.isDevelopment && tracker != null) {
								tracker.sendEvent(String.format("filter installed AD[%d] ", adid));
							}
						} else {
							newArray.put(adJSON);
						}
					}
				}

				// update adlist (remove items, change count)
				if (hasInstalledAD) {
					newJSON.remove("items");
					newJSON.put("items", newArray);
					// Count is rewritten to the kept length, e.g. five valid items with two
					// installed gives count 3.
					newJSON.put("count", newArray.length());
				}

				if (SdkConfig.isDevelopment) {
					Logger.debug("dump oriCount[%d] newCount[%d] ", count, newArray.length());
					if (SdkConfig.isDevelopment && tracker != null) {
						tracker.sendEvent(String.format("dump ADList oriCount[%d] newCount[%d] ", count, newArray.length()));
					}
				}
			}
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}
		}

		return newJSON;
	}

	public static AdList fromJson(JSONObject json) {
		try {
			AdList adList = new AdList();
			// Count is copied as given and is not compared with the number of profiles actually
			// kept.
			adList.count = json.getInt("count");

			// Left at 0 when absent, which makes getServerTime fall back to the device clock.
			if (json.has("server_time")) {
				adList.serverTime = json.getLong("server_time");
			}

			JSONArray items = json.getJSONArray("items");

			for(int i = 0; i < items.length(); i++) {
				ADProfile ad = parseProfile(items.getJSONObject(i));
				if (ad != null) {
					adList.profiles.add(ad);
				}
			}

			return adList;
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}
		}

		return null;
	}

	private static ADProfile parseProfile(JSONObject adJSON) {
		ADProfile ad = ADProfile.fromJson(adJSON);

		if (ad == null || !ad.isValid()) {
			return null;
		}

		return ad;
	}

	public List<ADProfile> getProfiles() {
		return this.profiles;
	}

	public long getServerTime() {
		if (this.serverTime != 0) {
			return serverTime;
		} else {
			return System.currentTimeMillis();
		}
	}

}
