package com.torrobex.sdk.ads;

import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.PlacementConfig;
import com.torrobex.sdk.model.PlacementGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses the ad a placement shows: of the ads of the placement's group, one that has begun and not ended,
 * is active at this hour and has not reached its frequency cap; a READY one first, then the highest weight;
 * the n-th place of a placement takes the n-th of them.
 */
public class ProfileCache {

    private AdDataStore store;
    private Map<String, List<ADProfile>> groups = new HashMap<String, List<ADProfile>>();
    private Map<String, ADProfile> streamCache = new LinkedHashMap<String, ADProfile>();
    private int streamSize = 5;

    public ProfileCache(AdDataStore store) {
        this.store = store;
    }

    public synchronized void loadProfiles(List<ADProfile> profiles, PlacementConfig placements
            , ServingConfig.CacheConfig cacheConfig) {
        // Rebuilt on each load. Profiles whose group is missing from the placement config are
        // dropped.
        groups.clear();
        for (ADProfile p : profiles) {
            if (placements.findGroup(p.getGroupName()) == null) {
                continue;
            }
            if (!groups.containsKey(p.getGroupName())) {
                groups.put(p.getGroupName(), new ArrayList<ADProfile>());
            }
            groups.get(p.getGroupName()).add(p);
        }
        // The new size takes effect at the next cacheStream; entries already held are not trimmed
        // here.
        streamSize = cacheConfig.getStreamSize();
    }

    private boolean isServable(ADProfile p, long now, int hour) {
        return p.getStatus() != ADProfile.ProfileStatus.MARK_DELETED
                && p.getStartTime() <= now && p.getEndTime() >= now
                && p.isActiveAt(hour)
                && !p.isCapReached(now, store.getSdkConfig().getFrequencyTracker().getShownCount(p.getGroupName()));
    }

    public synchronized ADProfile getProfile(String appKey, String tag, String placementId, int adIndex
            , boolean useCache, AdRequest.TrackingOptions trackingOptions) {
        // A cached tag returns its ad without the date, hour or cap checks below.
        if (useCache && streamCache.containsKey(tag)) {
            return streamCache.get(tag);
        }
        PlacementGroup group = store.findPlacementGroup(placementId);
        List<ADProfile> candidates = (group == null) ? null : groups.get(group.getName());
        if (candidates == null) {
            return null;
        }
        long now = store.getCurrentTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // The hour of the store's time in the device's default time zone.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        List<ADProfile> ranked = new ArrayList<ADProfile>();
        for (ADProfile p : candidates) {
            if (p.isValidFor(appKey) && isServable(p, now, hour)) {
                ranked.add(p);
            }
        }
        Collections.sort(ranked, new Comparator<ADProfile>() {
            @Override
            public int compare(ADProfile a, ADProfile b) {
                boolean aReady = a.getStatus() == ADProfile.ProfileStatus.READY;
                boolean bReady = b.getStatus() == ADProfile.ProfileStatus.READY;
                // READY ads come first. Within each half the ads run by weight, highest first.
                return (aReady != bReady) ? (aReady ? -1 : 1) : b.getWeight() - a.getWeight();
            }
        });
        // the n-th ad of a placement (a stream, content or flip place) takes the n-th of the ranked ads
        return ranked.isEmpty() ? null : ranked.get((Math.max(adIndex, 1) - 1) % ranked.size());
    }

    // a stream keeps the ad it got for a tag while the session lasts
    public synchronized void cacheStream(String appKey, ADProfile profile, String tag) {
        streamCache.put(tag, profile);
        // Insertion order, so the oldest tag goes first. With a size of 5, a sixth tag evicts the
        // first. Re-putting a tag does not make it newer.
        while (streamCache.size() > streamSize) {
            streamCache.remove(streamCache.keySet().iterator().next());
        }
    }

    public synchronized void onSessionStart() {
        streamCache.clear();
    }

    public synchronized void onSessionEnd() {
        streamCache.clear();
    }
}
