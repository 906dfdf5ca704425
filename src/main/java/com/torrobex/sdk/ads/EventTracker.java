package com.torrobex.sdk.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.torrobex.sdk.AppStateHelper;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.cache.ViewCache;
import com.torrobex.sdk.debug.DebugConsole;
import com.torrobex.sdk.imagecache.ImageCache;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.LoadState;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceUtil;

/**
 * The SDK's public singleton: holds the session's parts and records what the app's ad views do.
 */
public class EventTracker implements AppStateHelper.AppLifeCycleCallback {

    private static EventTracker instance = null;

    private Context context = null;
    private SdkEvent eventBus = null;
    private ImageCache imageCache = null;
    private VideoPlayer videoPlayer = null;
    private AdDataStore dataStore = null;
    private TaskScheduler scheduler = null;
    private AdManager adManager = null;
    private ViewCache viewCache = new ViewCache();
    private AppStateHelper appStateHelper = null;
    private SplashAD.SplashAdListener splashListener = null;
    private long lastSplashShown = 0;
    /**
     * volatile so a status written on one thread is seen by PreviewAdActivity reading on another.
     */
    private volatile LoadState previewStatus = LoadState.NONE;

    private EventTracker(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
        DeviceUtil.init(this.context);
        CachePaths.init(this.context);
        this.eventBus = new SdkEvent();
        this.imageCache = new ImageCache();
        this.videoPlayer = new VideoPlayer(this.context);
        this.dataStore = new AdDataStore(this.context, eventBus);
        this.scheduler = new TaskScheduler(this.context, eventBus, dataStore);
        // dispatch calls listeners in registration order, so the scheduler gets each event before
        // adManager does.
        eventBus.register(scheduler);
        this.adManager = new AdManager(scheduler, dataStore, imageCache);
        eventBus.register(adManager);
        scheduler.setDebugConsole(new DebugConsole(this.context, dataStore, scheduler));
        this.appStateHelper = new AppStateHelper(this);
        this.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Posts the current type at once, so listeners have it before any connectivity broadcast
        // arrives.
        postNetworkType();
    }

    // network types as the tracker numbers them: 1 none, 2 wifi, 5 mobile
    private void postNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        Bundle data = SdkEvent.create(SdkEvent.EventType.NETWORK_CHANGED);
        data.putInt("network_type", (info == null || !info.isConnected()) ? 1
                : (info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 5));
        eventBus.dispatch(data);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postNetworkType();
        }
    };

    public static synchronized EventTracker getInstance(Context context) {
        // Compared by identity. A different application context tears the SDK down and rebuilds it
        // on the new one.
        if (instance != null && instance.context != context.getApplicationContext()) {
            release();
        }
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    // ends the SDK: the next getInstance builds it again from what is stored
    public static synchronized void release() {
        if (instance != null) {
            // SDK_FINI goes out while the instance's parts are still alive, so listeners can
            // finish with them.
            instance.eventBus.dispatch(SdkEvent.create(SdkEvent.EventType.SDK_FINI));
            try {
                instance.context.unregisterReceiver(instance.networkReceiver);
            } catch (IllegalArgumentException e) {
                // the context that registered it is gone
            }
            // Pending downloads are cancelled because the next instance builds a new scheduler of
            // its own.
            instance.scheduler.getDownloadQueue().cancelAll();
            instance = null;
        }
    }

    public AdDataStore getDataStore() {
        return dataStore;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public ViewCache getViewCache() {
        return viewCache;
    }

    public AppStateHelper getAppStateHelper() {
        return appStateHelper;
    }

    @Override
    public void onSessionOpen() {
        dataStore.startSession();
        eventBus.dispatch(SdkEvent.create(SdkEvent.EventType.SESSION_START));
    }

    @Override
    public void onSessionClose(int sessionLength) {
        Bundle data = SdkEvent.create(SdkEvent.EventType.SESSION_END);
        data.putInt("duration", sessionLength);
        eventBus.dispatch(data);
    }

    public SdkEvent getEventBus() {
        return eventBus;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public String getSessionId() {
        return dataStore.getSessionId();
    }

    public void recordRequest(String placement, int place) {
        Bundle data = SdkEvent.create(SdkEvent.EventType.AD_REQUEST);
        data.putString("placement", placement);
        data.putInt("place", place);
        eventBus.dispatch(data);
    }

    public void setActivePlacement(String placement) {
        Bundle data = SdkEvent.create(SdkEvent.EventType.ACTIVE_PLACEMENT);
        data.putString("placement", placement);
        eventBus.dispatch(data);
    }

    // a stream slot at the given place came into view
    public void trackAdSlot(String placement, int place) {
        recordRequest(placement, place);
    }

    public int getAdInterval(String placement) {
        // Without a serving config, every placement gets an interval of 10 and a first position of
        // 3.
        return (dataStore.getServingConfig() == null) ? 10 : dataStore.getServingConfig().getAdInterval();
    }

    public int getFirstAdPosition(String placement) {
        return (dataStore.getServingConfig() == null) ? 3 : dataStore.getServingConfig().getFirstAdPosition();
    }

    public boolean isStreamEnabled() {
        return dataStore.isEnabled();
    }

    /**
     * A single splash listener is held. Registering replaces the previous one.
     */
    public synchronized void register(SplashAD.SplashAdListener listener) {
        this.splashListener = listener;
    }

    public synchronized void unregister(SplashAD.SplashAdListener listener) {
        // Clears only when it is the current listener, so an old listener cannot remove a newer
        // one.
        if (this.splashListener == listener) {
            this.splashListener = null;
        }
    }

    public synchronized SplashAD.SplashAdListener getSplashListener() {
        return splashListener;
    }

    public void recordSplashShown(long time) {
        this.lastSplashShown = time;
    }

    public void trackEvent(int adId, int index, String placement, String key, String trigger, EventType event) {
        scheduler.getImpressionTracker().track(adId, index, placement, key, trigger, event);
    }

    public LoadState getPreviewStatus() {
        return previewStatus;
    }

    // the preview fetches its ad list (TASK_ADPREVIEW) while PreviewAdActivity follows the status
    public void enterPreviewMode() {
        // Set before dispatching, so a status a listener sets during the synchronous dispatch is
        // not overwritten.
        previewStatus = LoadState.GETTING_ADLIST;
        eventBus.dispatch(SdkEvent.create(SdkEvent.EventType.TASK_ADPREVIEW));
    }

    public void setPreviewStatus(LoadState status) {
        previewStatus = status;
    }

    public void exitPreviewMode() {
        previewStatus = LoadState.NONE;
    }
}
