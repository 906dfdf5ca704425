/*
 * Parses a named group of placements from the JSON fields name, type and placements, and answers
 * whether a placement name belongs to it. Each placement is given the group's type, and an
 * unrecognised type string becomes UNKNOWN rather than failing the parse.
 */
package com.torrobex.sdk.model;

import com.torrobex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementGroup {
	private String name = null;
	private AdType type = null;
	private List<Placement> placements = null;

	public PlacementGroup(AdType type, String name) {
		this.placements = new ArrayList<Placement>();
		this.type = type;
		this.name = name;
	}

	public static PlacementGroup fromJson(JSONObject json) {
		try {
			String name = json.getString("name");
			AdType type = AdType.fromString(json.getString("type"));
			PlacementGroup group = new PlacementGroup(type, name);

			// Any missing field aborts this group with null, which PlacementConfig.fromJson then
			// skips.
			JSONArray array = json.getJSONArray("placements");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				Placement placement = new Placement(type, array.getString(i));
				group.addPlacement(placement);
			}

			return group;
		} catch (Exception e) {
			Logger.error(e);
		}

		return null;
	}

	public String getName() {
		return this.name;
	}

	public AdType getType() {
		return this.type;
	}

	public void addPlacement(Placement placement) {
		this.placements.add(placement);
	}

	public boolean hasPlacement(String name) {
		if (this.placements != null) {
			for (Placement p : this.placements) {
				// Exact, case-sensitive match on the placement name.
				if (p.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
