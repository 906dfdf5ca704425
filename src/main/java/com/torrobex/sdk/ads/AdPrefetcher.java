/*
 * Chooses which ad profiles to download before they are shown, and queues their image and video
 * assets on the scheduler's download manager. prefetchPlacement serves one placement group and
 * enqueues task by task. schedulePrefetch groups all profiles by group name and hands one batch of
 * tasks to the queue at the end. Both filter profiles by status, time window, hour and frequency
 * cap, order the survivors with PrefetchEntry's comparator, and take as many as the placement's
 * quota slot allows. A profile with nothing left to download is reported ready at once; otherwise
 * the completion handler built in buildAssetTask reports it once its whole asset set is on disk.
 */
package com.torrobex.sdk.ads;

import com.torrobex.sdk.config.BackgroundFetchPolicy;
import com.torrobex.sdk.config.FrequencyTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.download.DownloadManager;
import com.torrobex.sdk.download.DownloadTask;
import com.torrobex.sdk.util.AssetUtils;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.IoUtils;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdType;
import com.torrobex.sdk.model.PlacementGroup;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Keeps no profile state of its own: each call reads the store, the download queue and the
 * strategy through the TaskScheduler, so store changes take effect on the next call, apart from
 * the flags cached by loadConfig.
 */
public class AdPrefetcher {

    /**
     * Copied from SdkConfig by loadConfig; it stays false when the store has no SdkConfig, which
     * makes both prefetch methods return early.
     */
    private boolean enabled;
    /**
     * Supplies the per-group shown count used in the frequency-cap check; it is assigned only by
     * loadConfig, and only when SdkConfig is present.
     */
    private FrequencyTracker frequencyTracker;
    private TaskScheduler context;
    /**
     * Read from the store in the constructor and changed through setDynamicPrefetch; both prefetch
     * methods do nothing while it is false.
     */
    private boolean dynamicPrefetch; // Runtime dynamic prefetch control

    /**
     * The scheduler must already return a non-null store from getConfig, because dynamicPrefetch
     * is read from it right after loadConfig.
     */
    public AdPrefetcher(TaskScheduler context) {
        this.enabled = false;
        this.frequencyTracker = null;
        this.context = null;
        this.dynamicPrefetch = false;
        this.context = context;
        this.loadConfig();
        this.dynamicPrefetch = this.context.getConfig().isDynamicPrefetch();
    }

    /**
     * Re-reads the enabled flag and the frequency tracker; when the store or its SdkConfig is
     * null, the previous values are kept rather than reset.
     */
    public void loadConfig() {
        final AdDataStore config = this.context.getConfig();
        if (config != null && config.getSdkConfig() != null) {
            this.enabled = config.getSdkConfig().isPrefetchEnabled();
            this.frequencyTracker = config.getSdkConfig().getFrequencyTracker();
        }
    }

    /**
     * Delegates to the shared download manager's cancelAll; the prefetcher holds no queue of its
     * own to clear.
     */
    public void stop() {
        this.context.getDownloadQueue().cancelAll();
    }

    public void setDynamicPrefetch(boolean dynamicPrefetch) {
        this.dynamicPrefetch = dynamicPrefetch;
    }

    /**
     * Returns the group name of the current placement, or an empty string when the app is in
     * BACKGROUND, no placement is current, or the store finds no group for it. UNKNOWN visibility
     * counts as visible here. Callers compare the result with a group id to set the isActive flag
     * of each download request.
     */
    private String getActiveAdId() {
        TaskScheduler.AppState appState = this.context.getAppState();
        String active = null;
        if (appState.getVisibility() != TaskScheduler.AppState.Visibility.BACKGROUND) {
            active = appState.getCurrentPlacement();
        }
        if (active != null) {
            PlacementGroup placement = this.context.getConfig().findPlacementGroup(active);
            if (placement != null) {
                return placement.getName();
            }
        }
        return "";
    }

    /**
     * Synchronized on this instance, like schedulePrefetch, so the two cannot interleave while
     * building requests.
     */
    public synchronized void prefetchPlacement(String id) {
        final AdDataStore config = this.context.getConfig();
        final DownloadManager downloadQueue = this.context.getDownloadQueue();
        final DownloadStrategyManager strategyManager = this.context.getStrategy();
        // A disabled flag or a missing collaborator ends the call without touching the queue; only
        // the NONE strategy below also cancels downloads.
        if (!this.enabled || !this.dynamicPrefetch || config == null || downloadQueue == null || strategyManager == null) {
            if (SdkConfig.isDevelopment) {
                Logger.debug(String.format("Dynamic  prefetch [%s] : sanity check-1 failed", id));
            }
            return;
        }
        final DownloadStrategyManager.DownloadStrategy strategy = strategyManager.getStrategy();
        // With strategy NONE the queue is emptied through cancelAll before returning, so earlier
        // prefetches stop as well.
        if (strategy == DownloadStrategyManager.DownloadStrategy.NONE) {
            if (SdkConfig.isDevelopment) {
                Logger.debug(String.format("Dynamic  prefetch [%s] : failed ... download strategy [NONE]", id));
            }
            downloadQueue.cancelAll();
            return;
        }
        // The queue is started before the second sanity check, so it runs even when this placement
        // turns out to have nothing to fetch.
        downloadQueue.start();
        final BackgroundFetchPolicy policy = config.getFetchPolicy();
        final List<ADProfile> ads = config.getProfiles();
        final PlacementGroup placement = config.getGroup(id);
        if (policy == null || ads == null || ads.size() == 0 || placement == null) {
            if (SdkConfig.isDevelopment) {
                Logger.debug(String.format("Dynamic  prefetch [%s] : sanity check-2 failed", id));
            }
            return;
        }
        if (SdkConfig.isDevelopment) {
            Logger.debug(String.format("Dynamic prefetch [%s]", id));
        }
        boolean isActive = id.equals(this.getActiveAdId());
        BackgroundFetchPolicy.PlacementQuota quota = policy.getQuota(id);
        long now = config.getCurrentTime();
        Date nowDate = new Date(now);
        // Hour of day in the default time zone, checked against each profile's active hours.
        int currentHour = nowDate.getHours();
        // Admits profiles that start within the policy window ahead of now; for example, now=1000
        // and window=500 accept start times up to 1500, while end times must be at least 1000.
        long limit = now + policy.getWindowMs();
        // Stream placements also take CPH profiles from any group, not only those whose group name
        // equals id.
        boolean isStream = placement.getType() == AdType.STREAM;
        PriorityQueue<PrefetchEntry> prefetchQueue = new PriorityQueue<PrefetchEntry>(5, new PrefetchEntry.PrefetchEntryComparator());
        // A profile qualifies when it is not MARK_DELETED or expired and overlaps the window. It
        // must belong to this group, or be CPH on a stream placement. It must not be a CPD or CPH
        // profile that is already READY. It must be active this hour and under its frequency cap
        // for its own group's shown count.
        for (ADProfile profile : ads) {
            ADProfile.BillingType billingType = profile.getBillingType();
            if (profile.getStatus() != ADProfile.ProfileStatus.MARK_DELETED &&
                    !profile.isExpired() &&
                    (profile.getStartTime() <= limit) && (profile.getEndTime() >= now) &&
                    (profile.getGroupName().equals(id) ||
                            isStream && billingType == ADProfile.BillingType.CPH) &&
                    ((billingType != ADProfile.BillingType.CPD && billingType != ADProfile.BillingType.CPH) ||
                            profile.getStatus() != ADProfile.ProfileStatus.READY) &&
                    profile.isActiveAt(currentHour) &&
                    !profile.isCapReached(now, this.frequencyTracker.getShownCount(profile.getGroupName()))) {
                prefetchQueue.add(new PrefetchEntry(profile, strategy));
            }
        }
        int quotaLimit = 0;
        int quotaUsed = 0;
        // The quota slot is chosen by base plus impressions; for example, base 2 and 3 impressions
        // select slot 5. A missing slot gives a limit of 0 and a used count of 0.
        int placementBase = config.getPlacementBase(id);
        int showCount = this.context.getShowCount(id);
        BackgroundFetchPolicy.PlacementQuota.QuotaSlot slot;
        slot = quota.getSlot(placementBase + showCount);
        if (slot == null) {
            quotaLimit = 0;
        } else {
            quotaLimit = slot.getLimit();
        }
        if (slot == null) {
            quotaUsed = 0;
        } else {
            quotaUsed = slot.getUsed();
        }
        Set<Integer> pendingIds = downloadQueue.getPendingIds();
        PrefetchEntry next = prefetchQueue.poll();
        // A zero limit still allows one profile. The counter drops for every polled entry,
        // including those skipped by continue, so READY or already pending profiles use up quota.
        // For example, a limit of 2 with a READY top entry fetches only the second entry.
        for (int remaining = 0 == quotaLimit ? 1 : quotaLimit; remaining > 0 && next != null; --remaining, next = prefetchQueue.poll()) {
            ADProfile profile = next.profile;
            // Profiles already READY, or whose ad id is among the queue's pending ids, get no new
            // tasks.
            if (profile.getStatus() == ADProfile.ProfileStatus.READY || pendingIds.contains(profile.getAdId())) {
                continue;
            }
            this.recordEndTime(profile);
            // One request object becomes the callback of every task built for this profile. It
            // carries the active flag, the slot's used count and the entry's weight and priority.
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
                    isActive, quotaUsed, next.getWeight(), next.getPriority(), profile.getSlot(), 0);
            // empty stays true when every non-text asset is already DOWNLOADED or yields no task;
            // the profile is then marked ready here, because no completion callback will arrive
            // for it.
            boolean empty = true;
            ADProfile.AssetSet assetSet = profile.getAssetSet();
            for (ADProfile.AssetSlot assetSlot : assetSet.getSlots()) {
                ADProfile.Asset asset = assetSet.getAsset(assetSlot);
                // TEXT assets are never downloaded, and assets already DOWNLOADED are not fetched
                // again.
                if (asset.getType() != ADProfile.Asset.AssetType.TEXT && AssetUtils.getAssetState(asset) != AssetUtils.AssetState.DOWNLOADED) {
                    DownloadTask t = this.buildAssetTask(profile, asset);
                    if (t != null) {
                        empty = false;
                        t.setCallback(request);
                        downloadQueue.enqueue(t, this.context.getDebugConsole());
                        if (SdkConfig.isDevelopment) {
                            Logger.debug(String.format("[%s][%d]", t.getLabel(), t.getId()));
                        }
                    }
                }
            }
            if (empty) {
                this.context.onProfileReady(profile);
            }
        }
    }

    /**
     * Plans prefetches for every group in one pass. The policy and profile list are looked up with
     * null guards so that a missing store fails the single sanity check below.
     */
    public synchronized void schedulePrefetch() {
        final AdDataStore config = this.context.getConfig();
        final DownloadManager downloadQueue = this.context.getDownloadQueue();
        final DownloadStrategyManager strategyManager = this.context.getStrategy();
        final BackgroundFetchPolicy policy = config == null ? null : config.getFetchPolicy();
        final List<ADProfile> ads = config == null ? null : config.getProfiles();
        if (!this.enabled || config == null || !this.dynamicPrefetch || downloadQueue == null || strategyManager == null ||
                policy == null || ads == null || ads.size() == 0) {
            if (SdkConfig.isDevelopment) {
                Logger.debug("Schedule  prefetch : sanity check-1 failed");
            }
            return;
        }
        final DownloadStrategyManager.DownloadStrategy strategy = strategyManager.getStrategy();
        if (strategy == DownloadStrategyManager.DownloadStrategy.NONE) {
            if (SdkConfig.isDevelopment) {
                Logger.debug("Schedule  prefetch : failed ... download strategy [NONE]");
            }
            downloadQueue.cancelAll();
            return;
        }
        downloadQueue.start();
        long now = config.getCurrentTime();
        Date nowDate = new Date(now);
        int currentHour = nowDate.getHours();
        long limit = now + policy.getWindowMs();
        // Every group name seen gets a queue, even when none of its profiles pass the filter; such
        // a queue polls null and adds nothing.
        HashMap<String, PriorityQueue<PrefetchEntry>> placementMap = new HashMap<String, PriorityQueue<PrefetchEntry>>();
        for (ADProfile profile : ads) {
            String placementId = profile.getGroupName();
            if (!placementMap.containsKey(placementId)) {
                PriorityQueue<PrefetchEntry> prefetchQueue = new PriorityQueue<PrefetchEntry>(5, new PrefetchEntry.PrefetchEntryComparator());
                placementMap.put(placementId, prefetchQueue);
            }
            // Looser than prefetchPlacement's filter: there is no stream/CPH cross-group rule and
            // no exclusion of READY CPD or CPH profiles. READY profiles are skipped in the loop
            // below instead.
            if (profile.getStatus() != ADProfile.ProfileStatus.MARK_DELETED &&
                    (profile.getStartTime() <= limit) && (profile.getEndTime() >= now) &&
                    !profile.isExpired() && profile.isActiveAt(currentHour) &&
                    !profile.isCapReached(now, this.frequencyTracker.getShownCount(profile.getGroupName()))) {
                placementMap.get(placementId).add(new PrefetchEntry(profile, strategy));
            }
        }
        // Tasks from all groups collect here, ordered by DownloadTask's comparator, and reach the
        // download manager in one enqueueAll call at the end.
        PriorityQueue<DownloadTask> taskQueue = new PriorityQueue<DownloadTask>(10, new DownloadTask.DownloadTaskComparator());
        String activeId = this.getActiveAdId();
        if (SdkConfig.isDevelopment) {
            Logger.debug("Execute schedule prefetch : Active[" + activeId + "]");
        }
        for (String placementId : placementMap.keySet()) {
            int placementBase = config.getPlacementBase(placementId);
            int showCount = this.context.getShowCount(placementId);
            boolean isActive = placementId.equals(activeId);
            // getQuota is dereferenced directly, so the policy must return a quota for every group
            // name found in the profiles; the slot index is base plus impressions, as in
            // prefetchPlacement.
            BackgroundFetchPolicy.PlacementQuota.QuotaSlot quotaSlot = policy.getQuota(placementId).getSlot(placementBase + showCount);
            int quotaLimit = quotaSlot == null ? 0 : quotaSlot.getLimit();
            int quotaUsed = quotaSlot == null ? 0 : quotaSlot.getUsed();
            // Unlike prefetchPlacement, a zero limit fetches nothing unless forcePrefetch is on or
            // this is the visible placement. forcePrefetch also sets any larger limit to exactly
            // 1.
            if (config.isForcePrefetch() || isActive && 0 == quotaLimit) {
                quotaLimit = 1;
            }
            PriorityQueue<PrefetchEntry> profileQueue = placementMap.get(placementId);
            PrefetchEntry next = profileQueue.poll();
            // Each polled entry costs one unit of quota whether or not it was READY; for example,
            // a limit of 1 with a READY top entry queues nothing for that group.
            while (quotaLimit > 0 && next != null) {
                ADProfile profile = next.profile;
                if (profile.getStatus() != ADProfile.ProfileStatus.READY) {
                    this.recordEndTime(profile);
                    DownloadManager.DownloadRequest request =
                            new DownloadManager.DownloadRequest(isActive, quotaUsed, next.getWeight(), next.getPriority(), profile.getSlot(), 0);
                    boolean empty = true;
                    ADProfile.AssetSet assetSet = profile.getAssetSet();
                    for (ADProfile.AssetSlot assetSlot : assetSet.getSlots()) {
                        ADProfile.Asset asset = assetSet.getAsset(assetSlot);
                        if (asset.getType() != ADProfile.Asset.AssetType.TEXT && AssetUtils.getAssetState(asset) != AssetUtils.AssetState.DOWNLOADED) {
                            DownloadTask t = this.buildAssetTask(profile, asset);
                            if (t != null) {
                                empty = false;
                                t.setCallback(request);
                                taskQueue.add(t);
                            }
                        }
                    }
                    if (empty) {
                        this.context.onProfileReady(profile);
                    }
                }
                --quotaLimit;
                next = profileQueue.poll();
            }
        }
        this.context.getDownloadQueue().enqueueAll(taskQueue, this.context.getDebugConsole());
    }

    /**
     * Writes the profile's end time as decimal text to a file named after the ad id with a .time
     * suffix, for example <cacheDir>42.time for ad 42. The path is joined without a separator, as
     * buildAssetTask does for asset files. Nothing is written when the cache directory is missing
     * or is not a directory.
     */
    private void recordEndTime(ADProfile profile) {
        String cacheDir = CachePaths.getCacheDir();
        File dir = new File(cacheDir);
        if (dir.exists() && dir.isDirectory()) {
            IoUtils.write(String.format("%s%d%s", cacheDir, profile.getAdId(), ".time"), "" + profile.getEndTime(), false);
            if (SdkConfig.isDevelopment) {
                Logger.debug("generate ad[%d] end time[%d]", profile.getAdId(), profile.getEndTime());
            }
        }
    }

    /**
     * Returns null for TEXT assets, or when the asset lacks a url or file name or has size 0, and
     * callers treat null as nothing to download. The handler closes over the profile, so any
     * finished asset can trigger the ready check for the whole set.
     */
    private DownloadTask buildAssetTask(final ADProfile profile, final ADProfile.Asset asset) {
        long size = 0;
        String url = null;
        String fileName = null;
        String key = null;
        switch (asset.getType()) {
            case TEXT:
                break;
            case IMAGE:
                ADProfile.ImageAsset image = (ADProfile.ImageAsset) asset;
                size = image.getSize();
                url = image.getUrl();
                fileName = image.getFileName();
                key = image.getKey();
                break;
            case VIDEO:
                ADProfile.VideoAsset video = (ADProfile.VideoAsset) asset;
                size = video.getSize();
                url = video.getUrl();
                fileName = video.getFileName();
                key = video.getKey();
                break;
        }
        if (url == null || fileName == null || size == 0) {
            return null;
        }
        final DownloadTask task = new DownloadTask();
        task.setAdId(profile.getAdId());
        task.setSize(size);
        task.setUrl(url);
        task.setPath(CachePaths.getCacheDir() + fileName);
        task.setLabel(fileName);
        task.setChecksum(key);
        // Stamped with the wall-clock time at which the task was built.
        task.setTimestamp(System.currentTimeMillis());
        task.setHandler(new DownloadManager.DownloadListener() {
                    @Override
                    public void onStart(DownloadTask task) {

                    }

                    @Override
                    public void onCancel(DownloadTask task) {

                    }

                    @Override
                    public void onComplete(DownloadTask task) {
                        // The profile is reported only once every asset in its set is downloaded;
                        // a profile already READY is just logged, so onProfileReady is not
                        // repeated for it.
                        if (AssetUtils.isDownloaded(profile.getAssetSet())) {
                            if (profile.getStatus() == ADProfile.ProfileStatus.READY) {
                                if (SdkConfig.isDevelopment) {
                                    Logger.debug("ID[%d] is already READY", profile.getAdId());
                                }
                            } else {
                                AdPrefetcher.this.context.onProfileReady(profile);
                            }
                        }
                    }

                    @Override
                    public void onError(DownloadTask task, int reason) {
                        // Failures are only reported to the debug console when one is attached; no
                        // retry is scheduled here.
                        if (AdPrefetcher.this.context.getDebugConsole() != null) {
                            AdPrefetcher.this.context.getDebugConsole().sendEvent(String.format("Failed to download asset[%s] for error[%s]", task.getLabel(), DownloadManager.describeError(reason)));
                        }
                    }
                }
        );
        return task;
    }

    /**
     * Wraps a profile for the prefetch queues. Its priority of 1 or 0, fixed at construction,
     * records whether the profile matches the strategy; the other getters read the profile live.
     */
    static class PrefetchEntry {
        private ADProfile profile;

        private int priority;

        public PrefetchEntry(ADProfile profile, DownloadStrategyManager.DownloadStrategy strategy) {
            this.profile = profile;
            this.priority = (matchesStrategy(strategy) ? 1 : 0);
        }

        /**
         * Video formats match only VIDEO_FIRST and all other formats match only IMAGE_FIRST, so
         * any other strategy gives every entry priority 0.
         */
        private boolean matchesStrategy(DownloadStrategyManager.DownloadStrategy strategy) {
            boolean matched = true;
            if (ADProfile.AdFormat.isVideo(this.profile.getFormat())) {
                matched = (strategy == DownloadStrategyManager.DownloadStrategy.VIDEO_FIRST);
            } else {
                matched = (strategy == DownloadStrategyManager.DownloadStrategy.IMAGE_FIRST);
            }
            return matched;
        }

        public int getPriority() {
            return priority;
        }

        public int getWeight() {
            return this.profile.getWeight();
        }

        public int getSlot() {
            return this.profile.getSlot();
        }

        public int getOrder() {
            return this.profile.getAdId();
        }

        public long getStartTime() {
            return this.profile.getStartTime();
        }

        /**
         * Orders entries so that poll returns the highest weight first, then the entry matching
         * the strategy, then by the rules commented below. For example, weights 5 and 3 put the 5
         * first whatever their priorities.
         */
        static class PrefetchEntryComparator implements Comparator {
            @Override
            public int compare(Object lhs, Object rhs) {
                return this.compareEntries((PrefetchEntry) lhs, (PrefetchEntry) rhs);
            }

            public int compareEntries(PrefetchEntry lhs, PrefetchEntry rhs) {
                int delta = 0;
                if ((delta = rhs.getWeight() - lhs.getWeight()) != 0) {
                    return delta;
                }
                if ((delta = rhs.priority - lhs.priority) != 0) {
                    return delta;
                }
                // Higher slot number first
                if ((delta = rhs.getSlot() - lhs.getSlot()) != 0) {
                    return delta;
                }
                // Earlier start time first
                if (rhs.getStartTime() != lhs.getStartTime()) {
                    return ((rhs.getStartTime() - lhs.getStartTime() > 0L) ? -1 : 1);
                }
                // Higher id first
                delta = rhs.getOrder() - lhs.getOrder();
                return delta;
            }
        }
    }
}
