package com.torrobex.sdk.layout;

import android.content.Context;

import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.config.BackgroundFetchPolicy;
import com.torrobex.sdk.config.FrequencyTracker;
import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdList;
import com.torrobex.sdk.model.AdRecord;
import com.torrobex.sdk.model.FrequencyCaps;
import com.torrobex.sdk.model.PlacementConfig;
import com.torrobex.sdk.model.PlacementGroup;
import com.torrobex.sdk.util.DbUpgrader;
import com.torrobex.sdk.util.DeviceInfo;
import com.torrobex.sdk.util.IoUtils;
import com.torrobex.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * All the SDK keeps on disk: the cached serving config (.serving_cfg), placement groups (.ph_cfg) and
 * ad list (.adlist), the ad records (.records), the frequency caps (.caps) and the store's version (.version).
 */
public class AdDataStore {

    /**
     * 86,400,000 ms; today() floors the clock by it, so days begin at UTC midnight (e.g.
     * 1,700,000,000,000 ms is day 19675)
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    // the store's settings for the scheduler and the prefetcher
    public class SdkSettings {
        public boolean isPrefetchEnabled() {
            // with no serving config fetched yet, prefetch stays on
            return servingConfig == null || servingConfig.isPrefetchEnabled();
        }

        public FrequencyTracker getFrequencyTracker() {
            return frequencyTracker;
        }

        public long getCacheLimit() {
            // 300 * 1024 * 1024 bytes
            return 314572800L;
        }

        public long getReserveLimit() {
            // 50 * 1024 * 1024 bytes
            return 52428800L;
        }
    }

    private Context context;
    private SdkEvent eventBus;
    private String dir;
    private ServingConfig servingConfig = null;
    private PlacementConfig placementConfig = null;
    private List<ADProfile> profiles = new ArrayList<ADProfile>();
    private Map<Integer, AdRecord> records = new HashMap<Integer, AdRecord>();
    private FrequencyCaps frequencyCaps = new FrequencyCaps();
    /**
     * the tracker wraps this caps object; load() replaces the two together so they never point at
     * different caps
     */
    private FrequencyTracker frequencyTracker = new FrequencyTracker(frequencyCaps);
    private SdkSettings sdkSettings = new SdkSettings();
    private long timeOffset = 0;
    private String sessionId = UUID.randomUUID().toString();

    public AdDataStore(Context context, SdkEvent eventBus) {
        this.context = context;
        this.eventBus = eventBus;
        // ends in "/" because cache names are appended to it as they are
        this.dir = new File(context.getFilesDir(), "torrobex").getAbsolutePath() + "/";
        new File(dir).mkdirs();
        // the upgrade runs before load(), so files it deletes are never read in their old form
        new DbUpgrader(this).upgrade();
        load();
    }

    /**
     * records are read before the ad list, since applyAdList takes each ad's status from them; the
     * first bad file stops the rest from loading
     */
    private void load() {
        try {
            String records = loadCache(".records");
            JSONObject json = (records == null) ? new JSONObject() : new JSONObject(records);
            // names() is null for an empty object
            for (int i = 0; json.names() != null && i < json.names().length(); i++) {
                AdRecord r = AdRecord.fromJson(json.getJSONObject(json.names().getString(i)));
                this.records.put(r.getAdId(), r);
            }
            String caps = loadCache(".caps");
            if (caps != null) {
                // timeOffset is still 0 here, so the day is taken from the device clock
                frequencyCaps = FrequencyCaps.fromJson(new JSONObject(caps), today());
                frequencyTracker = new FrequencyTracker(frequencyCaps);
            }
            String serving = loadCache(".serving_cfg");
            servingConfig = (serving == null) ? null : ServingConfig.parse(new JSONObject(serving));
            String ph = loadCache(".ph_cfg");
            placementConfig = (ph == null) ? null : PlacementConfig.fromJson(new JSONObject(ph));
            String adlist = loadCache(".adlist");
            if (adlist != null) {
                applyAdList(AdList.fromJson(new JSONObject(adlist)));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private int today() {
        return (int) (getCurrentTime() / DAY_MS);
    }

    public String loadCache(String name) {
        return IoUtils.read(dir + name);
    }

    private void saveCache(String name, String content) {
        IoUtils.write(dir + name, content, false);
    }

    private void post(SdkEvent.EventType type) {
        eventBus.dispatch(SdkEvent.create(type));
    }

    public synchronized void saveServingConfig(JSONObject json) {
        servingConfig = ServingConfig.parse(json);
        saveCache(".serving_cfg", json.toString());
        // stamped on the device clock, the same clock needsSdkCheck compares it with
        saveCache(".checked", String.valueOf(System.currentTimeMillis()));
        post(SdkEvent.EventType.DATA_SERVING_CFG_CHANGED);
    }

    public synchronized void savePlacementConfig(JSONObject json) {
        placementConfig = PlacementConfig.fromJson(json);
        saveCache(".ph_cfg", json.toString());
        post(SdkEvent.EventType.DATA_PH_CFG_CHANGED);
    }

    public void saveAdList(JSONObject json) {
        // parsed outside the lock; a list that fails to parse is neither saved nor announced
        AdList adList = AdList.fromJson(json);
        if (adList == null) {
            return;
        }
        synchronized (this) {
            saveCache(".adlist", json.toString());
            // e.g. server_time 1,000,000 and device time 999,400 give an offset of +600 ms
            timeOffset = adList.getServerTime() - System.currentTimeMillis();
            applyAdList(adList);
        }
        // posted after the lock is released
        post(SdkEvent.EventType.DATA_ADLIST_CHANGED);
    }

    // a listed ad keeps the status its record holds, so a READY ad stays READY across starts
    private void applyAdList(AdList adList) {
        List<ADProfile> list = new ArrayList<ADProfile>();
        for (ADProfile p : adList.getProfiles()) {
            AdRecord r = records.get(p.getAdId());
            if (r != null) {
                // the state is a ProfileStatus ordinal, so that enum's order must not change
                p.setStatus(ADProfile.ProfileStatus.values()[r.getState()]);
            }
            list.add(p);
        }
        // a new list each time: a list already handed out by getProfiles is never changed here
        profiles = list;
    }

    public String getAppKey() {
        return DeviceInfo.getCrystalId(context);
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId(context);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void startSession() {
        sessionId = UUID.randomUUID().toString();
    }

    public String getServerUrl() {
        return (servingConfig == null) ? null : servingConfig.getServerUrl();
    }

    public boolean isServerConfigured() {
        return getServerUrl() != null;
    }

    public boolean isEnabled() {
        return servingConfig != null && servingConfig.isEnabled();
    }

    // the serving config is fetched again once its check interval has passed, on the device's clock (a restart
    // drops the server's offset until the next ad list)
    public boolean needsSdkCheck() {
        String checked = loadCache(".checked");
        // a missing config, placement config or check stamp forces a check; servingConfig is
        // tested first so its interval is never read when it is null
        return servingConfig == null || placementConfig == null || checked == null
                || System.currentTimeMillis() - Long.parseLong(checked.trim()) > servingConfig.getCheckIntervalMillis();
    }

    public boolean isTrackingPaused() {
        return servingConfig != null && servingConfig.isTrackingPaused();
    }

    public boolean isForcePrefetch() {
        return servingConfig != null && servingConfig.isForcePrefetch();
    }

    public boolean isDynamicPrefetch() {
        return servingConfig == null || servingConfig.isDynamicPrefetch();
    }

    public PlacementGroup findPlacementGroup(String placement) {
        return (placementConfig == null) ? null : placementConfig.findGroupByPlacement(placement);
    }

    public PlacementGroup getGroup(String name) {
        return (placementConfig == null) ? null : placementConfig.findGroup(name);
    }

    public synchronized List<ADProfile> getProfiles() {
        return profiles;
    }

    public synchronized ADProfile getProfileById(int adId) {
        for (ADProfile p : profiles) {
            if (p.getAdId() == adId) {
                return p;
            }
        }
        return null;
    }

    public PlacementConfig getPlacementConfig() {
        return placementConfig;
    }

    public ServingConfig getServingConfig() {
        return servingConfig;
    }

    public SdkSettings getSdkConfig() {
        return sdkSettings;
    }

    public BackgroundFetchPolicy getFetchPolicy() {
        return (servingConfig == null) ? null : servingConfig.getFetchPolicy();
    }

    // the clock of the ad server, from the server_time of the last ad list
    public long getCurrentTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    // the shows of the group stored for today
    public int getPlacementBase(String group) {
        return frequencyTracker.getShownCount(group);
    }

    /**
     * creates a NEW record for an unseen ad; only called under the store's lock
     */
    private AdRecord record(int adId) {
        AdRecord r = records.get(adId);
        if (r == null) {
            r = new AdRecord(adId, 0, 0, ADProfile.ProfileStatus.NEW.ordinal());
            records.put(adId, r);
        }
        return r;
    }

    public synchronized boolean saveImpressions(Map<String, Integer> counts) {
        for (String group : counts.keySet()) {
            // counts are keyed by group and added to today's server-clock day
            frequencyCaps.increment(group, today(), counts.get(group));
        }
        persist();
        // always true
        return true;
    }

    public synchronized void markImpression(int adId) {
        record(adId).markImpression(getCurrentTime());
        persist();
    }

    public synchronized void markClick(int adId) {
        record(adId).markClick();
        persist();
    }

    /**
     * the record keeps the status, so applyAdList restores it after a restart
     */
    public synchronized void setProfileStatus(ADProfile profile, ADProfile.ProfileStatus status) {
        profile.setStatus(status);
        record(profile.getAdId()).setState(status.ordinal());
        persist();
    }

    // the ad's files are gone: it is not served or fetched again
    public synchronized void removeAd(int adId) {
        // an id not in the current list is ignored and no record is created
        ADProfile p = getProfileById(adId);
        if (p != null) {
            setProfileStatus(p, ADProfile.ProfileStatus.MARK_DELETED);
        }
    }

    /**
     * rewrites both files in full on every change; a failure is logged, not thrown
     */
    public synchronized void persist() {
        try {
            JSONObject json = new JSONObject();
            for (AdRecord r : records.values()) {
                json.put(String.valueOf(r.getAdId()), r.toJson());
            }
            saveCache(".records", json.toString());
            saveCache(".caps", FrequencyCaps.toJson(frequencyCaps).toString());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public synchronized List<AdRecord> getAdRecords() {
        // a new list, but the records in it are the stored ones
        return new ArrayList<AdRecord>(records.values());
    }

    public FrequencyCaps getFrequencyCaps() {
        return frequencyCaps;
    }

    public String getUpgradeVersion() {
        String version = loadCache(".version");
        // a missing or blank file reads as "0"
        return (version == null || version.trim().length() == 0) ? "0" : version.trim();
    }

    public void setUpgradeVersion(String version) {
        saveCache(".version", version);
    }

    // a store from before version 1 kept its lists in another form: they are dropped and fetched again
    public void upgradeStepOne() {
        new File(dir + ".adlist").delete();
    }

    public void upgradeStepTwo() {
        new File(dir + ".records").delete();
    }

    public void upgradeStepThree() {
        new File(dir + ".caps").delete();
    }
}
