package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;

import com.torrobex.sdk.ads.AdManager;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.playback.AdLoadListener;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.cache.ViewCache;
import com.torrobex.sdk.cardkit.StreamView;

import java.util.ArrayList;
import java.util.List;

public class StreamHelper implements AbsListView.OnScrollListener, AdLoadListener {

    private Context context = null;
    private Handler handler = null;
    private ViewCache viewCache = null;
    private AdManager adLoader = null;
    private String placement = null;
    private int adInterval = 7;
    private int firstAdPosition = 2;
    private String key = null;
    private int placeIndex = 1;
    private ADListener listener = null;
    private ADProfile pendingProfile = null;
    private int firstVisible = -1;
    private int lastVisible = -1;
    private int nextAdPosition = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    private SparseArray<ADHolder> adHolders = new SparseArray<>();
    private boolean loading = false;
    private boolean reported = false;
    private boolean paused = false;
    private boolean enabled = false;
    private SparseBooleanArray servedPositions = null;

    public StreamHelper(Context context, String placement) {
        init(context, placement);
    }

    private void init(Context context, String placement) {
        this.context = context;
        handler = new Handler();
        this.placement = placement;
        key = this.placement + "_" + String.valueOf(System.currentTimeMillis());
        placeIndex = 1;
        adInterval = EventTracker.getInstance(this.context).getAdInterval(this.placement);
        firstAdPosition = EventTracker.getInstance(this.context).getFirstAdPosition(this.placement);
        enabled = EventTracker.getInstance(this.context).isStreamEnabled();
        nextAdPosition = firstAdPosition - adInterval - 1;
        viewCache = EventTracker.getInstance(this.context).getViewCache();
        adLoader = EventTracker.getInstance(this.context).getAdManager();
        viewCache.addHelper(this);
        servedPositions = new SparseBooleanArray();
        preroll();
    }

    public void release() {
        context = null;
        listener = null;
        if (viewCache != null) {
            viewCache.release();
            viewCache = null;
        }
    }

    public void reset() {
        adHolders.clear();
    }

    public String getKey() {
        return key;
    }

    public List<Integer> getAddedPosition() {
        List<Integer> positionList = new ArrayList<Integer>();
        for (int i = 0; i < adHolders.size(); i++) {
            positionList.add(adHolders.keyAt(i));
        }
        return positionList;
    }

    public void onPause() {
        if (context != null) {
            paused = true;
            if (viewCache.isActiveHelper(this)) {
                viewCache.removeByKey(key);
            }
        }
    }

    public void onResume() {
        if (context != null) {
            paused = false;
            if (viewCache.isActiveHelper(this)) {
                checkIdle();
            }
        }
    }

    public void preroll() {
        if (enabled && context != null) {
            if (SdkConfig.isDevelopment)
                Logger.debug(String.format("[AD_Preroll] : key(%s)", key));
            loading = true;
            adLoader.requestProfile(key, placement, placeIndex, this, null);
        }
    }

    public boolean isAd(int position) {
        return (adHolders.get(position) != null);
    }

    public StreamView getAD(int position) {
        StreamView adView = null;
        if (enabled && context != null) {
            // Statistics of scrolling through positions.
            if (position >= firstAdPosition) {
                int offset = position - firstAdPosition;
                if (offset % adInterval == 0) {
                    if (!servedPositions.get(position)) {
                        servedPositions.put(position, true);
                        EventTracker.getInstance(context).trackAdSlot(placement, offset / adInterval + 1);
                    }
                }
            }
            Activity a = (Activity) context;
            ADHolder item = adHolders.get(position);
            if (item != null) {
                adView = viewCache.getAdView(a, placeIndex - 1, placement, key,
                        item.mProfile, item.mProps, position);
                if (viewCache.isActiveHelper(this)) {
                    if (!reported && item.mProps.getPlace() == 1) {
                        if (!paused) {
                            adView.start();
                        }
                        reported = true;
                    }
                }
            } else {
                if (!loading && position >= nextAdPosition + adInterval) {
                    loading = true;
                    adLoader.requestProfile(key, placement, placeIndex, this, null);
                }
            }
        }
        return adView;
    }

    public int getItemViewType(int position) {
        if (enabled && context != null) {
            return viewCache.getItemViewType(key, position);
        }
        return -1;
    }

    public void setActive() {
        if (context != null) {
            EventTracker.getInstance(context).setActivePlacement(placement);
            viewCache.setActiveHelper(this);
        }
    }

    public void setListener(ADListener listener) {
        this.listener = listener;
        if (pendingProfile != null) {
            showAd(pendingProfile);
            pendingProfile = null;
        }
    }

    public void checkIdle() {
        if (enabled && context != null && scrollState == SCROLL_STATE_IDLE) {
            if (viewCache.isActiveHelper(this)) {
                viewCache.updateVisibleRange(key, firstVisible, lastVisible);
                StreamView adView = viewCache.getVisibleAdView(key, firstVisible, lastVisible);
                if (adView != null) {
                    if (!paused) {
                        adView.start();
                    }
                }
            }
        }
    }

    private void showAd(ADProfile profile) {
        if (context != null && listener != null) {
            int targetPosition = Math.max(lastVisible, nextAdPosition + adInterval);
            int position = listener.onADLoaded(targetPosition);
            if (SdkConfig.isDevelopment)
                Logger.debug(String.format("[AD_Ready] targetPos(" + "%d), finalPos(%d)", targetPosition, position));
            if (position != -1) {
                nextAdPosition = position;
                adHolders.put(nextAdPosition, new ADHolder(profile,
                        new TransientProperties(key, nextAdPosition, placeIndex)));
                checkIdle();
            }
            loading = false;
            placeIndex++;
        }
    }

    @Override
    public void onADLoaded(String key, ADProfile profile) {
        if (handler == null) {
            loading = false;
            return;
        }
        if (listener == null) {
            pendingProfile = profile;
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showAd(profile);
            }
        });
    }

    @Override
    public void onFailed(ADProfile profile, int reason) {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (visibleItemCount > 0) {
            firstVisible = firstVisibleItem;
            lastVisible = firstVisibleItem + visibleItemCount;
        } else {
            firstVisible = lastVisible = -1;
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            checkIdle();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        checkIdle();
    }

    class ADHolder {

        public ADProfile mProfile = null;
        public TransientProperties mProps = null;

        public ADHolder(ADProfile profile, TransientProperties props) {
            mProfile = profile;
            mProps = props;
        }
    }

    public static class TransientProperties {

        public static final int INVALID_POSITION = -1;
        public static final int INVALID_PLACE = -1;
        private String key = null;
        private int position = INVALID_POSITION;
        private int place = INVALID_PLACE;
        private boolean engaged = false;
        
        public TransientProperties(String key, int position, int place) {
            this.key = key + "_" + position;
            this.position = position;
            this.place = place;
            this.engaged = false;
        }

        public String getKey() {
            return key;
        }

        public int getPosition() {
            return position;
        }

        public int getPlace() {
            return place;
        }
        
        public boolean isEngaged() {
            return engaged;
        }
        
        public void setEngaged(boolean engaged) {
            this.engaged = engaged;
        }
    }

    public interface ADListener {

        public int onADLoaded(int targetPosition);
    }
}
