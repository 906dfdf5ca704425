/*
 * Hands out ad profiles from a ProfileCache filled from the AdDataStore. A request that finds no
 * READY profile is parked in a per-group PendingQueue until the TaskScheduler reports a profile
 * through onProfileReady. The constructor loads profiles from the store and then registers for
 * ready callbacks. SDK events then reload the cache when data changes, forward session start and
 * end to it, and expire stale pending requests. A ready profile is handed over either directly or
 * through ProfileImageLoader once its image assets are loaded. The pendingRequests map is shared
 * between the synchronized request methods and the unsynchronized callbacks, so every read or
 * change of it locks the map itself.
 */
package com.torrobex.sdk.ads;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.imagecache.ImageCache;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdType;
import com.torrobex.sdk.model.PlacementConfig;
import com.torrobex.sdk.model.PlacementGroup;
import com.torrobex.sdk.playback.AdLoadListener;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager implements SdkEvent.EventListener, TaskScheduler.ProfileReadyListener {

    private AdDataStore config = null;
    private ProfileCache profileCache = null;
    private TaskScheduler scheduler = null;
    private ImageCache imageCache = null;

    /**
     * Pending requests keyed by group name; queues are created on demand and never removed from
     * the map, only emptied.
     */
    private Map<String, PendingQueue> pendingRequests = null;

    /* start: implement EventListener */
    private final SdkEvent.EventType[] subscribedEvents = {
            SdkEvent.EventType.SESSION_START,
            SdkEvent.EventType.SESSION_END,
            SdkEvent.EventType.DATA_PH_CFG_CHANGED,
            SdkEvent.EventType.DATA_ADLIST_CHANGED,
            SdkEvent.EventType.DATA_SERVING_CFG_CHANGED,
            SdkEvent.EventType.TASK_UNLOCK_REQUEST_POOL
    };

    @Override
    public List<SdkEvent.EventType> getSubscribedEvents() {

        return Arrays.asList(subscribedEvents);
    }

    /* end: implement EventListener */

    public interface LoadListener {

        public void onFailed();
        public void onReady(final ADProfile profile);
    }

    /**
     * A parked request. listener holds either a LoadListener or an AdLoadListener, and readers
     * tell them apart with instanceof, casting anything that is not a LoadListener to
     * AdLoadListener. timestamp is set by PendingQueue.enqueue and drives the 5 second timeout.
     */
    class PendingRequest {

        public String tag;
        public Object listener;
        public long timestamp;
    }

    /**
     * Requests waiting on one group, in arrival order; the order matters because a profile that is
     * neither CPD nor CPH goes only to the first entry.
     */
    class PendingQueue {

        public String key = null;
        public List<PendingRequest> requests = null;

        public PendingQueue(final String key) {

            this.key = key;
            requests = new ArrayList<PendingRequest>();
        }

        /**
         * A request whose tag is already queued is dropped, so the earlier entry keeps its
         * listener and timestamp. For example, two calls tagged "home_0" leave one entry, which
         * times out 5 s after the first call.
         */
        public void enqueue(final PendingRequest req) {

            for (PendingRequest r : requests) {
                if (r.tag.equals(req.tag)) {
                    return;
                }
            }

            req.timestamp = System.currentTimeMillis();
            requests.add(req);
        }

        /**
         * Removes only the first entry with this tag, and enqueue keeps tags unique, so there is
         * at most one. Breaking right after the remove stops the for-each loop before it would
         * throw ConcurrentModificationException on the changed list.
         */
        public void removeByTag(final String tag) {

            for (PendingRequest r : requests) {
                if (r.tag.equals(tag)) {
                    requests.remove(r);
                    break;
                }
            }
        }

        /**
         * Matches by tag, not identity, so a different PendingRequest object with the same tag
         * removes the queued one.
         */
        public void remove(final PendingRequest req) {

            for (PendingRequest r : requests) {
                if (r.tag.equals(req.tag)) {
                    requests.remove(r);
                    break;
                }
            }
        }
    }

    /**
     * Hands a READY profile to an AdLoadListener only after each of its image assets has been
     * requested from the ImageCache and reported loaded. The constructor does all the work, so
     * creating an instance is the whole call.
     */
    class ProfileImageLoader {

        public String tag;
        public ADProfile profile;
        public AdLoadListener listener;
        public int pendingImageCount;

        public ProfileImageLoader(
                final String tag, final ADProfile profile, final AdLoadListener listener) {

            this.tag = tag;
            this.profile = profile;
            this.listener = listener;

            ADProfile.AssetSet as = profile.getAssetSet();
            ArrayList<ImageCache.ImageRequest> requests = new ArrayList<ImageCache.ImageRequest>();
            for (ADProfile.AssetSlot slot : as.getSlots()) {
                ADProfile.Asset asset = as.getAsset(slot);

                if (asset.getType() != ADProfile.Asset.AssetType.IMAGE) {
                    continue;
                }

                final String filename = ((ADProfile.ImageAsset) asset).getFileName();
                // The key joins the ad id and file name, so two ads sharing an image file get
                // separate cache keys while reading the same path.
                final String key = profile.getAdId() + "_" + filename;
                final String path = CachePaths.getCacheDir() + filename;
                ImageCache.ImageRequest req = new ImageCache.ImageRequest() {

                    @Override
                    public void onQueued() {
                    }

                    @Override
                    public void onLoaded(Bitmap bmp) {

                        onImageLoaded();
                    }

                    @Override
                    public String getKey() {

                        return key;
                    }

                    @Override
                    public String getFilePath() {

                        return path;
                    }
                };

                requests.add(req);
            }

            // With no image assets the listener fires at once. The count is set before any request
            // goes out, so an image the cache reports loaded during requestImage cannot drive it
            // to zero early.
            pendingImageCount = requests.size();
            if (pendingImageCount == 0) {
                listener.onADLoaded(tag, profile);
            }
            for (ImageCache.ImageRequest r : requests) {
                AdManager.this.imageCache.requestImage(r);
            }
        }

        // the profile is delivered once all of its images are loaded
        public void onImageLoaded() {

            // Each onLoaded callback decrements once; with three images the listener fires on the
            // third call.
            --pendingImageCount;
            if (pendingImageCount == 0) {
                listener.onADLoaded(tag, profile);
            }
        }
    }

    public AdManager(
            final TaskScheduler scheduler,
            final AdDataStore dataStore,
            final ImageCache imageCache) {

        this.scheduler = scheduler;
        config = dataStore;
        profileCache = new ProfileCache(config);
        this.imageCache = imageCache;
        pendingRequests = new HashMap<String, PendingQueue>();

        // Fills the cache from the data store before the scheduler gets this object as its ready
        // listener.
        refreshProfiles();

        this.scheduler.setReadyListener(this);
    }

    /**
     * Fails and drops each pending request queued more than 5000 ms ago. Expired entries are
     * gathered first and removed afterwards, so a queue is not changed while it is being iterated.
     * A request enqueued at t=1000 fails at the first run after t=6000.
     */
    private void timeoutPendingRequests() {

        if ((pendingRequests == null) == false) {

            synchronized(pendingRequests) {
                long now = System.currentTimeMillis();

                for (String key : pendingRequests.keySet()) {
                    PendingQueue q = pendingRequests.get(key);

                    List<PendingRequest> timeoutList = new ArrayList<PendingRequest>();
                    for (PendingRequest req : q.requests) {
                        if (now - req.timestamp > 5 * 1000) {
                            timeoutList.add(req);
                        }
                    }

                    for (PendingRequest req : timeoutList) {
                        if (req.listener instanceof LoadListener) {

                            ((LoadListener) req.listener).onFailed();
                        } else {

                            ((AdLoadListener) req.listener).onFailed(null, -1);
                        }

                        q.remove(req);
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the config, image cache, pending map, profile or its group name is null. A
     * profile that fails isValidFor the app key is still logged, but every request waiting on its
     * group fails instead of receiving it.
     */
    @Override
    public void onProfileReady(final ADProfile profile) {

        if ((config == null) == false &&
                (imageCache == null) == false &&
                (pendingRequests == null) == false &&
                (profile == null) == false &&
                (profile.getGroupName() == null) == false) {

            boolean validProfile = profile.isValidFor(config.getAppKey());
            logProfile(profile);

            // Preloadable formats warm the ImageCache: each image asset is requested with empty
            // callbacks, using the same adId_filename key and path as ProfileImageLoader.
            if (validProfile && ADProfile.AdFormat.isPreloadable(profile.getFormat())) {

                ADProfile.AssetSet as = profile.getAssetSet();

                for (ADProfile.AssetSlot slot : as.getSlots()) {

                    ADProfile.Asset asset = as.getAsset(slot);

                    if (asset.getType() != ADProfile.Asset.AssetType.IMAGE) {
                        continue;
                    }

                    final String filename = ((ADProfile.ImageAsset) asset).getFileName();
                    final String key = profile.getAdId() + "_" + filename;
                    final String path = CachePaths.getCacheDir() + filename;

                    ImageCache.ImageRequest req = new ImageCache.ImageRequest() {

                        @Override
                        public void onQueued() {
                        }

                        @Override
                        public void onLoaded(Bitmap bmp) {
                        }

                        @Override
                        public String getKey() {

                            return key;
                        }

                        @Override
                        public String getFilePath() {

                            return path;
                        }
                    };

                    imageCache.requestImage(req);
                }
            }

            synchronized (pendingRequests) {

                String name = profile.getGroupName();
                PendingQueue q;

                long now = System.currentTimeMillis();

                q = pendingRequests.get(name);

                // Only a non-empty queue for the profile's group is answered. The load time is
                // stamped on the profile before any listener sees it, and the queue is cleared
                // afterwards whatever the outcome.
                if ((q == null) == false && q.requests.size() != 0) {

                    profile.setLoadedTime(now);

                    // Assumes config holds a group under the profile's group name.
                    AdType adType = config.getGroup(name).getType();
                    ADProfile.BillingType billingType = profile.getBillingType();

                    // CPD and CPH profiles go to every waiting request; for example, three queued
                    // tags all receive the same profile.
                    if (billingType == ADProfile.BillingType.CPD
                            || billingType == ADProfile.BillingType.CPH) {

                        for (PendingRequest req : q.requests) {

                            if (req.listener instanceof LoadListener) {
                                if (validProfile) {
                                    ((LoadListener) req.listener).onReady(profile);

                                } else {
                                    ((LoadListener) req.listener).onFailed();
                                }

                            } else {
                                AdLoadListener aal = ((AdLoadListener) req.listener);

                                if (validProfile) {

                                    aal.onADLoaded(req.tag, profile);

                                    // For STREAM groups each AdLoadListener delivery is also
                                    // stored in the profile cache, keyed by the request tag
                                    // followed by "_" and the billing type. LoadListener
                                    // deliveries are not stored.
                                    if (adType == AdType.STREAM) {

                                        profileCache.cacheStream(
                                                config.getAppKey(),
                                                profile,
                                                req.tag + "_" + billingType);
                                    }

                                } else {
                                    aal.onFailed(profile, -1);
                                }

                            }
                        }

                    } else {

                        // if is not CPD or CPH, send first pending request only
                        for (int i = 0; i < q.requests.size(); i++) {
                            PendingRequest req = q.requests.get(i);
                            // Later requests fail rather than keep waiting: with three queued, the
                            // first gets the profile and the other two get a failure. An invalid
                            // profile fails all three.
                            if (i == 0 && validProfile) {

                                if (req.listener instanceof LoadListener) {
                                    ((LoadListener) req.listener).onReady(profile);

                                } else {

                                    ((AdLoadListener) req.listener).onADLoaded(req.tag, profile);
                                }

                            } else {

                                if (req.listener instanceof LoadListener) {
                                    ((LoadListener) req.listener).onFailed();

                                } else {

                                    ((AdLoadListener) req.listener).onFailed(null, -1);
                                }
                            }
                        }
                    }

                    q.requests.clear();
                }
            }
       }
    }

    /**
     * Development builds only. Logs the id, the billing type and the IMAGE1 file name, or the
     * VIDEO file name when there is no IMAGE1; a profile with neither logs only the separators.
     */
    private void logProfile(final ADProfile profile) {

        if (SdkConfig.isDevelopment) {
            Logger.info("------------------------------");
            if (profile.hasAsset(ADProfile.AssetSlot.IMAGE1)) {
                ADProfile.ImageAsset asset = (ADProfile.ImageAsset) profile.getAsset(ADProfile.AssetSlot.IMAGE1);
                Logger.info("Get AD[%d][%s][%s]",
                        profile.getAdId(),
                        profile.getBillingType(),
                        asset.getFileName());
            } else if (profile.hasAsset(ADProfile.AssetSlot.VIDEO)) {
                ADProfile.VideoAsset asset = (ADProfile.VideoAsset) profile.getAsset(ADProfile.AssetSlot.VIDEO);
                Logger.info("Get AD[%d][%s][%s]",
                        profile.getAdId(),
                        profile.getBillingType(),
                        asset.getFileName());
            }
            Logger.info("------------------------------");
        }
    }

    /**
     * Returns the cached profile only when it is READY, and null otherwise or when the config is
     * disabled. The placement id also serves as the tag passed to the cache.
     */
    public synchronized ADProfile getProfile(final String placementId,
                                             final int adIndex,
                                             final AdRequest.TrackingOptions trackingOptions) {

        ADProfile profile = null;

        if (config.isEnabled()) {

            ADProfile cached = profileCache.getProfile(
                    config.getAppKey(), placementId, placementId, adIndex, true, trackingOptions);

            if (cached != null && cached.getStatus() == ADProfile.ProfileStatus.READY) {
                /* return the ready profile in same group */
                profile = cached;
            }
        }

        return profile;
    }

    // whether the placement has an ad it may show now, ready or not
    public synchronized boolean hasProfile(final String placementId) {

        return config.isEnabled() && profileCache.getProfile(
                config.getAppKey(), placementId, placementId, 1, false, null) != null;
    }

    /**
     * Delivers a READY profile through ProfileImageLoader. Otherwise it parks the request under
     * the placement's group until onProfileReady or the timeout answers it. A disabled config, an
     * unknown placement or a group without a name fails at once with a null profile and -1.
     */
    public synchronized void requestProfile(
            final String tag,
            final String placementId,
            final int adIndex,
            final AdLoadListener listener,
            final AdRequest.TrackingOptions trackingOptions) {

        if ((config.isEnabled() == false)) {

            listener.onFailed(null, -1);
            return;
        }

        String groupName;
        ADProfile profile;
        PlacementGroup group = config.findPlacementGroup(placementId);

        if ((group == null)) {

            listener.onFailed(null, -1);
            return;
        }

        groupName = group.getName();
        if ((groupName == null)) {

            listener.onFailed(null, -1);
            return;
        }

        if (SdkConfig.isDevelopment) {
            Logger.debug(String.format("Request ADProfile [%s][%s][%d]", tag, placementId, adIndex));
        }

        profile = profileCache.getProfile(
                config.getAppKey(),
                tag,
                placementId,
                adIndex,
                true,
                trackingOptions);

        // A missing or not yet READY profile queues the request; enqueue ignores a repeated tag in
        // the same queue.
        if ((profile == null)
                || (profile.getStatus() != ADProfile.ProfileStatus.READY)) {

            synchronized (pendingRequests) {

                // a CPH profile queues the request under its own group
                if ((profile != null)
                        && (profile.getBillingType() == ADProfile.BillingType.CPH)) {

                    groupName = profile.getGroupName();
                }

                if (pendingRequests.containsKey(groupName) == false) {

                    pendingRequests.put(groupName, new PendingQueue(groupName));
                }

                PendingQueue q = pendingRequests.get(groupName);
                PendingRequest req = new PendingRequest();

                req.tag = tag;
                req.listener = listener;
                q.enqueue(req);
            }

        } else {

            logProfile(profile);
            // No reference is kept; the loader finishes through its image callbacks.
            new ProfileImageLoader(tag, profile, listener);
        }
    }

    /**
     * Removes the queued request tagged placementId_adIndex, e.g. "home_2" for ("home", 2), which
     * matches the tags built by requestProfileWithListener. Requests queued by requestProfile
     * under other tags stay queued. A missing queue is first created empty, and removing from it
     * does nothing.
     */
    public synchronized void cancelRequest(
            final String placementId,
            final int adIndex) {

        String groupName;
        PlacementGroup group = config.findPlacementGroup(placementId);

        if ((group == null)) {
            return;
        }

        groupName = group.getName();
        if ((groupName == null)) {
            return;
        }

        synchronized (pendingRequests) {

            if (pendingRequests.containsKey(groupName) == false) {

                pendingRequests.put(groupName, new PendingQueue(groupName));
            }

            PendingQueue q = pendingRequests.get(groupName);

            q.removeByTag(String.format("%s_%d", placementId, adIndex));
        }
    }

    /**
     * Same flow as requestProfile but for a LoadListener: the tag is built from the placement and
     * index, and a READY profile is handed over at once without waiting for images. A non-ready
     * CPH profile does not move this request to the profile's own group.
     */
    public synchronized void requestProfileWithListener(
            final String placementId,
            final int adIndex,
            final LoadListener listener,
            final AdRequest.TrackingOptions trackingOptions) {

        if ((config.isEnabled() == false)) {

            listener.onFailed();
            return;
        }

        String groupName;
        ADProfile profile;
        PlacementGroup group = config.findPlacementGroup(placementId);

        if ((group == null)) {

            listener.onFailed();
            return;
        }

        groupName = group.getName();
        if ((groupName == null)) {

            listener.onFailed();
            return;
        }

        profile = profileCache.getProfile(
                config.getAppKey(),
                placementId,
                placementId,
                adIndex,
                true,
                trackingOptions);

        if ((profile == null) || (profile.getStatus() != ADProfile.ProfileStatus.READY)) {

            synchronized (pendingRequests) {

                if (pendingRequests.containsKey(groupName) == false) {

                    pendingRequests.put(groupName, new PendingQueue(groupName));
                }

                PendingQueue q = pendingRequests.get(groupName);
                PendingRequest req = new PendingRequest();

                req.tag = String.format("%s_%d", placementId, adIndex);
                req.listener = listener;
                q.enqueue(req);
            }

        } else {

            logProfile(profile);
            listener.onReady(profile);
        }
    }

    private void onSessionStart() {

        profileCache.onSessionStart();
    }

    private void onSessionEnd() {

        profileCache.onSessionEnd();
    }

    /**
     * Reloads the profile cache only when the ad list is non-empty and the placement config, the
     * serving config and its cache config are all present; otherwise the cache keeps what it had.
     */
    private void refreshProfiles() {

        List<ADProfile> ad_list = config.getProfiles();
        PlacementConfig ph_cfg = config.getPlacementConfig();
        ServingConfig serving_cfg = config.getServingConfig();

        if ((ad_list == null) == false
                && (ad_list.size() == 0) == false
                && (ph_cfg == null) == false
                && (serving_cfg == null) == false) {

            if (serving_cfg.getCacheConfig() != null) {

                profileCache.loadProfiles(
                        ad_list,
                        ph_cfg,
                        serving_cfg.getCacheConfig());
            }

        }
    }

    @Override
    public void onEvent(final Bundle data) {

        // The "type" entry is the event's ordinal, as DownloadStrategyManager writes it, so it is
        // mapped back through values(); an int outside that range throws
        // ArrayIndexOutOfBoundsException.
        SdkEvent.EventType type = SdkEvent.EventType.values()[data.getInt("type")];

        if (type == SdkEvent.EventType.SESSION_START) {
            onSessionStart();

        } else if (type == SdkEvent.EventType.SESSION_END) {
            onSessionEnd();

        } else if (type == SdkEvent.EventType.DATA_PH_CFG_CHANGED
                || type == SdkEvent.EventType.DATA_ADLIST_CHANGED
                || type == SdkEvent.EventType.DATA_SERVING_CFG_CHANGED) {

            refreshProfiles();

        } else if (type == SdkEvent.EventType.TASK_UNLOCK_REQUEST_POOL) {

            // Expiry is driven only by this event; without it, pending requests wait until a
            // profile for their group arrives.
            timeoutPendingRequests();
        }
    }
}
