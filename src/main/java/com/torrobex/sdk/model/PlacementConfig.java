/*
 * Holds placement groups parsed from JSON together with an update time, and finds a group by its
 * own name or by a placement it contains. fromJson needs both updated_time and groups. A group
 * that fails to parse is skipped, while a missing top-level field makes the whole result null.
 */
package com.torrobex.sdk.model;

import com.torrobex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementConfig {

	private List<PlacementGroup> groups = null;
	private long updatedTime;

	public PlacementConfig() {
		this.groups = new ArrayList<PlacementGroup>();
		this.updatedTime = 0;
	}

	public static PlacementConfig fromJson(JSONObject json) {
		try {
			PlacementConfig config = new PlacementConfig();
			config.updatedTime = json.getLong("updated_time");
			JSONArray groups = json.getJSONArray("groups");
			int size = groups.length();
			for (int i = 0; i < size; i++) {
				PlacementGroup group = PlacementGroup.fromJson(groups.getJSONObject(i));
				if (group != null) {
					config.addGroup(group);
				}
			}

			return config;
		} catch (Exception e) {
			Logger.error(e);
		}
		return null;
	}

	public long getUpdatedTime() {
		return this.updatedTime;
	}

	public void addGroup(PlacementGroup group) {
		this.groups.add(group);
	}

	public PlacementGroup findGroup(String groupName) {
		if (this.groups != null) {
			for (PlacementGroup group : this.groups) {
				// Linear scan, so if names repeat, the earliest group in list order wins.
				if (group.getName().equals(groupName)) {
					return group;
				}
			}
		}
		return null;
	}

	public PlacementGroup findGroupByPlacement(String placementName) {
		if (this.groups != null) {
			for (PlacementGroup group : this.groups) {
				// A placement listed in several groups resolves to the first such group.
				if (group.hasPlacement(placementName)) {
					return group;
				}
			}
		}
		return null;
	}
}
