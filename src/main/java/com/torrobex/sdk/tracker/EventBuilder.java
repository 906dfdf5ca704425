/*
 * Assembles one tracking event as a JSON payload. The constructor fixes the header fields,
 * properties are gathered through setProps or addProp, and toJson merges them into a fresh object
 * each time it is called.
 */
package com.torrobex.sdk.tracker;

import com.torrobex.sdk.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {
    private String deviceId;
    private int version;
    private String type;
    private int networkType;
    private EventCategory category;
    private JSONObject props;
    private boolean hasProps;
    private String crystalId;
    private long timeOffset;

    public EventBuilder(
            String deviceId,
            int version,
            EventType type,
            int networkType,
            long timeOffset,
            EventCategory category,
            String crystalId) {

        this.deviceId = deviceId;
        this.version = version;
        // The enum overload converts the type to its wire name, while the String overload below
        // stores the name exactly as given.
        this.type = EventType.toWireName(type);
        this.networkType = networkType;
        this.category = category;
        this.hasProps = false;
        this.crystalId = crystalId;
        this.timeOffset = timeOffset;

        // Starting with an empty object lets addProp put values without a null check.
        props = new JSONObject();
    }

    public EventBuilder(
            String deviceId,
            int version,
            String type,
            int networkType,
            long timeOffset,
            EventCategory category,
            String crystalId) {

        this.deviceId = deviceId;
        this.version = version;
        this.type = type;
        this.networkType = networkType;
        this.category = category;
        this.hasProps = false;
        this.crystalId = crystalId;
        this.timeOffset = timeOffset;

        props = new JSONObject();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject payload = new JSONObject();

        payload.put(PayloadKey.keyName(PayloadKey.TYPE), this.type);
        // The enum constant is stored as-is, and serialization writes its name.
        payload.put(PayloadKey.keyName(PayloadKey.CAT), this.category);
        payload.put(PayloadKey.keyName(PayloadKey.VERSION), this.version);
        // The timestamp is taken at serialization, not construction, so each toJson call gives a
        // new value; for example, a clock of 1000 with an offset of -200 gives 800.
        payload.put(PayloadKey.keyName(PayloadKey.TIME), System.currentTimeMillis()
                + timeOffset);
        payload.put(PayloadKey.keyName(PayloadKey.DEVICE_ID), this.deviceId);
        payload.put(PayloadKey.keyName(PayloadKey.NT), this.networkType);
        payload.put(PayloadKey.keyName(PayloadKey.CRYSTAL_ID), this.crystalId);

        // The debug key appears only in development builds, so production payloads never carry it.
        if (SdkConfig.isDevelopment) {
            payload.put(PayloadKey.keyName(PayloadKey.DEBUG), SdkConfig.isDevelopment);
        }
        // The props key is left out entirely until setProps or an addProp call marks properties as
        // present.
        if (hasProps) {
            payload.put(PayloadKey.keyName(PayloadKey.PROPS), props);
        }

        return payload;
    }

    /**
     * The object is kept by reference, so later caller changes appear in toJson. After
     * setProps(null), props is null, and any addProp throws a NullPointerException until a
     * non-null object is set.
     */
    public EventBuilder setProps(JSONObject props) {
        if (props != null) {
            this.props = props;
            hasProps = true;
        } else {
            this.props = null;
            hasProps = false;
        }

        return this;
    }

    public EventBuilder addProp(EventField field, double val) throws JSONException {
        putProp(props, field, val);
        hasProps = true;
        return this;
    }

    public EventBuilder addProp(EventField field, int val) throws JSONException {
        putProp(props, field, val);
        hasProps = true;
        return this;
    }

    public EventBuilder addProp(EventField field, String val) throws JSONException {
        putProp(props, field, val);
        hasProps = true;
        return this;
    }

    public EventBuilder addProp(EventField field, JSONObject obj) throws JSONException {
        putProp(props, field, obj);
        hasProps = true;
        return this;
    }

    /**
     * Keys come from EventField.fieldName, and put replaces an existing key, so adding the same
     * field twice keeps only the last value.
     */
    public static void putProp(
            JSONObject props,
            EventField field,
            Object value) throws JSONException {

        props.put(EventField.fieldName(field), value);
    }
}
