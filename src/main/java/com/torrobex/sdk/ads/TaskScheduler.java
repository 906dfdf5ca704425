/*
 * Serves as the SDK's central context: it builds the download manager, prefetcher, event tracker,
 * strategy manager and six message handlers, and lets them reach each other through getters.
 * Events from the bus arrive in onEvent and become Messages whose what is an event type's ordinal.
 * They run one at a time on a dedicated HandlerThread, where a SparseArray routes each to its
 * registered handler. onProfileReady is the common exit for prefetched profiles, and AppState
 * holds the visibility and placement that the prefetcher reads to find the active placement.
 */
package com.torrobex.sdk.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.debug.DebugConsole;
import com.torrobex.sdk.download.DownloadManager;
import com.torrobex.sdk.events.AdEventHandler;
import com.torrobex.sdk.events.DataChangeHandler;
import com.torrobex.sdk.events.LifecycleHandler;
import com.torrobex.sdk.events.NetworkChangeHandler;
import com.torrobex.sdk.events.SessionHandler;
import com.torrobex.sdk.events.TrackingHandler;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.ProfileTracker;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.tracker.AdEventJson;
import com.torrobex.sdk.tracker.EventTracker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The store passed in must be non-null, because the constructor and AdPrefetcher both read from it
 * immediately.
 */
public class TaskScheduler implements SdkEvent.EventListener {

    private Context appContext;

    private AppState appState;

    private SdkEvent eventBus;

    private DownloadManager downloadQueue;

    private AdDataStore config;

    private AdPrefetcher prefetcher;

    private JsonHttpHelper httpHelper;

    private EventTracker adReporter;

    private DebugConsole debugConsole;

    private DownloadStrategyManager strategy;

    /**
     * Keyed by EventType ordinal; it is filled once by registerHandlers and afterwards only read
     * on the scheduler thread.
     */
    private SparseArray<MessageHandler> handlers;

    private Handler handler;

    /**
     * All registered handlers run on this one thread, so their work is serialized in the order
     * messages were sent.
     */
    private HandlerThread handlerThread;

    private ProfileReadyListener readyListener;

    private LifecycleHandler lifecycleHandler;
    private DataChangeHandler dataChangeHandler;
    private SessionHandler sessionHandler;
    private AdEventHandler adEventHandler;
    private NetworkChangeHandler networkHandler;
    private TrackingHandler trackingHandler;
    private ImpressionTracker impressionTracker;

    /**
     * Must stay in step with registerHandlers: each type listed here has a handler there, and a
     * subscribed type without one would be dropped by handleMessage.
     */
    private final SdkEvent.EventType[] eventTypes = {
        SdkEvent.EventType.SDK_INIT,
        SdkEvent.EventType.SDK_FINI,
        SdkEvent.EventType.SESSION_START,
        SdkEvent.EventType.SESSION_END,
        SdkEvent.EventType.DATA_ADLIST_CHANGED,
        SdkEvent.EventType.DATA_SERVING_CFG_CHANGED,
        SdkEvent.EventType.DATA_PH_CFG_CHANGED,
        SdkEvent.EventType.DATA_ASSET_READY,
        SdkEvent.EventType.ACTIVE_PLACEMENT,
        SdkEvent.EventType.TASK_BACKGROUND_FETCH,
        SdkEvent.EventType.TASK_ADPREVIEW,
        SdkEvent.EventType.TASK_SNAPSHOT,
        SdkEvent.EventType.TASK_DOWNLOAD_PREVIEW_OK,
        SdkEvent.EventType.DOWNLOAD_STRATEGY_CHANGED,
        SdkEvent.EventType.AD_EVENT,
        SdkEvent.EventType.AD_REQUEST,
        SdkEvent.EventType.AD_REMOVE,
        SdkEvent.EventType.VIDEO_VIEW,
        SdkEvent.EventType.NETWORK_CHANGED,
        SdkEvent.EventType.EVENT_TRACKING
    };

    public TaskScheduler(Context appContext, SdkEvent eventBus, AdDataStore config) {
        this.appContext = null;
        this.appState = null;
        this.eventBus = null;
        this.downloadQueue = null;
        this.config = null;
        this.prefetcher = null;
        this.httpHelper = null;
        this.adReporter = null;
        this.debugConsole = null;
        this.strategy = null;
        this.handlers = null;
        this.handler = null;
        this.handlerThread = null;
        this.readyListener = null;
        // The handlers receive this while fields such as config, eventBus and appState are still
        // null, so anything they read from the scheduler during construction sees those nulls.
        this.lifecycleHandler = new LifecycleHandler(this);
        this.dataChangeHandler = new DataChangeHandler(this);
        this.sessionHandler = new SessionHandler(this);
        this.adEventHandler = new AdEventHandler(this);
        this.networkHandler = new NetworkChangeHandler(this);
        this.trackingHandler = new TrackingHandler(this);
        this.appContext = appContext;
        this.eventBus = eventBus;
        this.config = config;
        this.appState = new AppState();
        this.httpHelper = new JsonHttpHelper(appContext);
        // These defaults are used only when the store has no SdkConfig; otherwise its cache and
        // reserve limits go to the download manager.
        long limit = 314572800L;
        long reserve = 52428800L;
        if (this.config.getSdkConfig() != null) {
            limit = config.getSdkConfig().getCacheLimit();
            reserve = this.config.getSdkConfig().getReserveLimit();
        }
        this.downloadQueue = new DownloadManager(limit, reserve);
        // Built after the download manager because its constructor reads the store through
        // getConfig; the strategy manager comes later and is fetched by AdPrefetcher only when it
        // prefetches.
        this.prefetcher = new AdPrefetcher(this);
        this.adReporter = new EventTracker(this);
        this.strategy = new DownloadStrategyManager(this);
        this.impressionTracker = new ImpressionTracker(config, eventBus);
        this.handlerThread = new HandlerThread("SchedulerThread", 10);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A what value with no registered handler finds null here and is ignored.
                TaskScheduler.MessageHandler handler = TaskScheduler.this.handlers.get(msg.what);
                if (handler != null) {
                    handler.handle(msg);
                }
            }
        };
        // Posted to the scheduler thread, so the recorder is initialised off the calling thread
        // and before any message sent after this point.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TaskScheduler.this.adReporter.initRecorder();
            }
        });
        this.registerHandlers();
    }

    private void registerHandlers() {
        this.handlers = new SparseArray<MessageHandler>();
        this.handlers.put(SdkEvent.EventType.SDK_INIT.ordinal(), this.lifecycleHandler);
        this.handlers.put(SdkEvent.EventType.SDK_FINI.ordinal(), this.lifecycleHandler);
        this.handlers.put(SdkEvent.EventType.TASK_ADPREVIEW.ordinal(), this.lifecycleHandler);
        this.handlers.put(SdkEvent.EventType.TASK_SNAPSHOT.ordinal(), this.lifecycleHandler);
        this.handlers.put(SdkEvent.EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), this.lifecycleHandler);
        this.handlers.put(SdkEvent.EventType.SESSION_START.ordinal(), this.sessionHandler);
        this.handlers.put(SdkEvent.EventType.SESSION_END.ordinal(), this.sessionHandler);
        this.handlers.put(SdkEvent.EventType.TASK_BACKGROUND_FETCH.ordinal(), this.sessionHandler);
        this.handlers.put(SdkEvent.EventType.DATA_ADLIST_CHANGED.ordinal(), this.dataChangeHandler);
        this.handlers.put(SdkEvent.EventType.DATA_SERVING_CFG_CHANGED.ordinal(), this.dataChangeHandler);
        this.handlers.put(SdkEvent.EventType.DATA_PH_CFG_CHANGED.ordinal(), this.dataChangeHandler);
        this.handlers.put(SdkEvent.EventType.DATA_ASSET_READY.ordinal(), this.dataChangeHandler);
        this.handlers.put(SdkEvent.EventType.ACTIVE_PLACEMENT.ordinal(), this.dataChangeHandler);
        this.handlers.put(SdkEvent.EventType.AD_EVENT.ordinal(), this.adEventHandler);
        this.handlers.put(SdkEvent.EventType.AD_REQUEST.ordinal(), this.adEventHandler);
        this.handlers.put(SdkEvent.EventType.AD_REMOVE.ordinal(), this.adEventHandler);
        this.handlers.put(SdkEvent.EventType.VIDEO_VIEW.ordinal(), this.adEventHandler);
        this.handlers.put(SdkEvent.EventType.NETWORK_CHANGED.ordinal(), this.networkHandler);
        this.handlers.put(SdkEvent.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), this.networkHandler);
        this.handlers.put(SdkEvent.EventType.EVENT_TRACKING.ordinal(), this.trackingHandler);
    }

    public void setReadyListener(ProfileReadyListener listener) {
        this.readyListener = listener;
    }

    public Context getContext() {
        return this.appContext;
    }

    public AppState getAppState() {
        return this.appState;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public SdkEvent getEventBus() {
        return this.eventBus;
    }

    public AdDataStore getConfig() {
        return this.config;
    }

    public JsonHttpHelper getHttpHelper() {
        return this.httpHelper;
    }

    public DownloadManager getDownloadQueue() {
        return this.downloadQueue;
    }

    public DownloadStrategyManager getStrategy() {
        return this.strategy;
    }

    public EventTracker getAdReporter() {
        return this.adReporter;
    }

    public ImpressionTracker getImpressionTracker() {
        return this.impressionTracker;
    }

    public AdPrefetcher getPrefetcher() {
        return this.prefetcher;
    }

    public void setDebugConsole(DebugConsole debugConsole) {
        this.debugConsole = debugConsole;
        this.adReporter.setDebugConsole(this.debugConsole);
    }

    public DebugConsole getDebugConsole() {
        return this.debugConsole;
    }

    /**
     * The impression count per placement from the ad event handler; the prefetcher adds it to the
     * placement base to choose a quota slot.
     */
    public int getShowCount(String placement) {
        return this.adEventHandler.getImpressionCount(placement);
    }

    /**
     * Lifecycle init runs before the first ad list update.
     */
    public void initLifecycle() {
        this.lifecycleHandler.init();
        this.sessionHandler.updateAdList();
    }

    public void startSessionTasks() {
        this.sessionHandler.scheduleAlarm();
    }

    public Map<String, Integer> getShowCounts() {
        return this.adEventHandler.getImpressionCounts();
    }

    /**
     * Shared by both prefetch paths and by download completion. The status is set to READY in the
     * store first; then the fetch is tracked and the profile recorded, and only then does the
     * optional listener hear of it.
     */
    public void onProfileReady(ADProfile profile) {
        if (SdkConfig.isDevelopment) {
            Logger.debug(String.format("Profile[%d][%s][%s] is ready",
                            profile.getAdId(),
                            profile.getBillingType(),
                            profile.getGroupName()
                            )
            );
        }
        this.config.setProfileStatus(profile, ADProfile.ProfileStatus.READY);
        JSONObject json = AdEventJson.toJson(profile);
        this.adReporter.trackFetch(json);
        ProfileTracker.record(this.config, this.eventBus, profile);
        if (this.readyListener != null) {
            this.readyListener.onProfileReady(profile);
        }
    }

    @Override
    public void onEvent(Bundle bundle) {
        // The bundle's "type" int becomes the message what, so senders must put an EventType
        // ordinal there to reach a handler; the whole bundle travels as the message data.
        Message msg = Message.obtain(this.handler, bundle.getInt("type"));
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public List<SdkEvent.EventType> getSubscribedEvents() {
        // A fixed-size list view backed by eventTypes.
        return Arrays.asList(this.eventTypes);
    }

    public interface MessageHandler {
        public void handle(Message msg);
    }

    public interface ProfileReadyListener {
        public void onProfileReady(ADProfile profile);
    }

    /**
     * Starts in BACKGROUND with no placement, so the prefetcher sees no active placement until
     * visibility is changed.
     */
    public static class AppState {

        private int networkType;
        private Visibility visibility;
        private String currentPlacement;
        private String lastPlacement;

        public AppState() {
            this.networkType = 0;
            this.visibility = Visibility.BACKGROUND;
            this.currentPlacement = null;
            this.lastPlacement = null;
        }

        public void setNetworkType(int networkType) {
            this.networkType = networkType;
        }

        public int getNetworkType() {
            return this.networkType;
        }

        public void setVisibility(Visibility visibility) {
            this.visibility = visibility;
        }

        public Visibility getVisibility() {
            return this.visibility;
        }

        public String getCurrentPlacement() {
            return this.currentPlacement;
        }

        public void setCurrentPlacement(String currPlacement) {
            this.currentPlacement = currPlacement;
        }

        public String getLastPlacement() {
            return this.lastPlacement;
        }

        public void setLastPlacement(String lastPlacement) {
            this.lastPlacement = lastPlacement;
        }

        /**
         * Only BACKGROUND hides the current placement from AdPrefetcher; UNKNOWN and FOREGROUND
         * both count as visible.
         */
        public enum Visibility {
            UNKNOWN,
            FOREGROUND,
            BACKGROUND,
        }

    }

}
