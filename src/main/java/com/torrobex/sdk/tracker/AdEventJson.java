package com.torrobex.sdk.tracker;

import android.os.Bundle;

import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.model.ADProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad event bundles on the event bus and the payloads the tracker records of them.
 */
public class AdEventJson {

    public static Bundle build(ADProfile profile, EventType type, int index, String placement,
            ADProfile.TriggerResponse response) {
        Bundle data = SdkEvent.create(SdkEvent.EventType.AD_EVENT);
        // the type is sent as its ordinal, so EventType's order must stay fixed
        data.putInt("ad_event_type", type.ordinal());
        data.putInt("adid", profile.getAdId());
        data.putString("format", profile.getFormat().name());
        data.putInt("index", index);
        data.putString("placement", placement);
        data.putParcelable("response", response);
        return data;
    }

    /**
     * reads back the keys build() puts
     */
    public static JSONObject buildEvent(Bundle data) throws JSONException {
        return new JSONObject()
                .put(EventField.fieldName(EventField.ITEM_ID), data.getInt("adid"))
                .put("format", data.getString("format"))
                .put("index", data.getInt("index"))
                .put("placement", data.getString("placement"));
    }

    public static JSONObject buildStatistics(Bundle data) throws JSONException {
        // Bundle.getInt gives 0 when no duration was put
        return buildEvent(data).put(EventField.fieldName(EventField.DURATION), data.getInt("duration"));
    }

    public static JSONObject toJson(ADProfile profile) {
        try {
            return new JSONObject()
                    .put(EventField.fieldName(EventField.ITEM_ID), profile.getAdId())
                    .put("format", profile.getFormat().name())
                    .put("group", profile.getGroupName());
        } catch (JSONException e) {
            // an empty object rather than a partial one
            return new JSONObject();
        }
    }
}
