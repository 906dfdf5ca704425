package com.torrobex.sdk.ads;

import android.content.Context;
import android.os.Bundle;

import com.torrobex.sdk.AppStateHelper;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.imagecache.ImageCache;
import com.torrobex.sdk.model.LoadState;
import com.torrobex.sdk.tracker.EventType;

import java.util.UUID;

/**
 * The SDK's public singleton: holds the session's parts and records what the app's ad views do.
 */
public class EventTracker implements AppStateHelper.AppLifeCycleCallback {

	private static final int DEFAULT_AD_INTERVAL = 10;
	private static final int DEFAULT_FIRST_AD_POSITION = 3;

	private static EventTracker instance = null;

	private Context context = null;
	private SdkEvent eventBus = null;
	private ImageCache imageCache = null;
	private AdRequestParams requestParams = null;
	private AppStateHelper appStateHelper = null;
	private SplashAD.SplashAdListener splashListener = null;
	private String sessionId = null;
	private long lastSplashShown = 0;
	private LoadState previewStatus = LoadState.NONE;

	private EventTracker(Context context) {
		this.context = context.getApplicationContext();
		this.eventBus = new SdkEvent();
		this.imageCache = new ImageCache();
		this.requestParams = new AdRequestParams(this.context);
		this.appStateHelper = new AppStateHelper(this);
	}

	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker(context);
		}
		return instance;
	}

	public AppStateHelper getAppStateHelper() {
		return appStateHelper;
	}

	@Override
	public void onSessionOpen() {
		sessionId = UUID.randomUUID().toString();
		eventBus.dispatch(SdkEvent.create(SdkEvent.EventType.SESSION_START));
	}

	@Override
	public void onSessionClose(int sessionLength) {
		Bundle data = SdkEvent.create(SdkEvent.EventType.SESSION_END);
		data.putInt("length", sessionLength);
		eventBus.dispatch(data);
	}

	public SdkEvent getEventBus() {
		return eventBus;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public AdRequestParams getAdRequestParams() {
		return requestParams;
	}

	public String getSessionId() {
		return sessionId;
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
		return DEFAULT_AD_INTERVAL;
	}

	public int getFirstAdPosition(String placement) {
		return DEFAULT_FIRST_AD_POSITION;
	}

	public boolean isStreamEnabled() {
		return true;
	}

	public synchronized void register(SplashAD.SplashAdListener listener) {
		this.splashListener = listener;
	}

	public synchronized void unregister(SplashAD.SplashAdListener listener) {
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
	}

	public LoadState getPreviewStatus() {
		return previewStatus;
	}

	public void exitPreviewMode() {
		previewStatus = LoadState.NONE;
	}
}
