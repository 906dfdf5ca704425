/*
 * Inserts ads into a ViewPager feed at positions agreed with the host app, loading one ad at a
 * time ahead of the reader. getAD starts a load when the requested page is at least
 * preloadDistance past the last inserted ad and no load is in flight; the result arrives through
 * onADLoaded, is posted to the handler, and insertAD proposes a target position to the
 * AppADListener, which returns the position it used or -1. Each inserted ad gets a cached FlipView
 * that plays only while its page is active and the helper is not paused. onPageSelected only
 * records the page; the switch of the playing view waits until scrolling goes idle. A profile that
 * arrives before a listener is set is held until setAppADListener.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.torrobex.sdk.ads.AdManager;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdLoadListener;
import com.torrobex.sdk.cardkit.FlipView;
import com.torrobex.sdk.util.Logger;

public class FlipADDeferHelper implements ViewPager.OnPageChangeListener, AdLoadListener
{

    /**
     * Minimum page gap between inserted ads; a page must also be this far past the last ad before
     * getAD starts the next load.
     */
    private int preloadDistance = 5;
    private Activity activity = null;
    private FlipView currentView = null;
    private SparseArray<ADHolder> holders = null;
    private String placement = null;
    private int requestSeq = 0;
    private AdManager adRequester = null;
    /**
     * The page whose view may play; changed only when scrolling settles, so it can lag behind
     * selectedPosition.
     */
    private int activePosition = -1;
    private ADProfile pendingProfile = null;
    private int selectedPosition = -1;
    private int lastAddedPos = -1;
    private int offScreenPageLimit = 2;
    private Handler handler = null;
    /**
     * True while a load is in flight, which keeps getAD from starting a second one.
     */
    private boolean loading = false;
    private boolean paused = false;
    private AppADListener appAdListener = null;
    private String sessionKey = null;
    private SparseBooleanArray requested = null;
    private int initialWindow = 2;

    public interface AppADListener
    {
        public int onADLoaded(int preferredPosition);
    }

    class ADHolder
    {

        public FlipView mView;
        public int mPosition;
        public boolean mReady;

        public ADHolder(FlipView v, int position)
        {
            mView = v;
            mPosition = position;
        }
    }

    public FlipADDeferHelper(Activity activity, String placement)
    {
        this.activity = activity;
        handler = new Handler();
        this.placement = placement;

        currentView = null;
        holders = new SparseArray<ADHolder>();
        requestSeq = 1;
        adRequester = EventTracker.getInstance(this.activity).getAdManager();
        sessionKey = this.placement + "_" + String.valueOf(System.currentTimeMillis());
        requested = new SparseBooleanArray();

        pendingProfile = null;
        // With initialWindow 2 and preloadDistance 5 this is -4, so any getAD for page 1 or later
        // can start the first load.
        lastAddedPos = initialWindow - preloadDistance - 1;
    }

    public void destroy()
    {
        activity = null;
        handler = null;
        appAdListener = null;
    }

    public void setOffScreenPageLimit(int limit)
    {
        offScreenPageLimit = limit;
    }

    public void setAppADListener(AppADListener listener)
    {
        appAdListener = listener;

        // A profile that arrived before any listener existed is inserted now.
        if (null != pendingProfile)
        {
            insertAD(pendingProfile);
            pendingProfile = null;
        }
    }

    synchronized private void insertAD(ADProfile profile)
    {
        // E.g. selectedPosition 4, offScreenPageLimit 2, lastAddedPos 3 and preloadDistance 5 give
        // max(7, 8) = 8, then 9 after the increment below.
        int targetPos = Math.max(selectedPosition + offScreenPageLimit + 1, lastAddedPos + preloadDistance);
        targetPos += 1;

        // The app may place the ad somewhere else; it returns the position it used, or -1 to
        // decline.
        int finalPos = appAdListener.onADLoaded(targetPos);

        if (SdkConfig.isDevelopment)
        {
            Logger.debug(String.format("[AD_Ready] targetPos(%d), finalPos(%d) mActivePos(%d) mLastAddPos(%d)", targetPos, finalPos, activePosition, lastAddedPos));
        }

        if (-1 != finalPos)
        {
            // Later thresholds and targets are measured from where the app actually put the ad,
            // not from the proposed target.
            lastAddedPos = finalPos;

            FlipView v = new FlipView(activity);
            v.show(profile, requestSeq, placement);
            holders.put(lastAddedPos, new ADHolder(v, lastAddedPos));

            // If the ad landed on the page already active, it becomes the current view and plays
            // unless the helper is paused.
            if (activePosition == finalPos)
            {
                currentView = v;
            }

            if (activePosition == finalPos && !paused)
            {
                v.start();
            }
        }

        // Runs even when the app declines, so the next getAD past the threshold can start a new
        // load with a new sequence number.
        loading = false;
        requestSeq++;
    }

    public void setActive()
    {
        EventTracker.getInstance(activity).setActivePlacement(placement);
    }

    private void loadNextAD()
    {
        // The result comes back to this object through onADLoaded or onFailed.
        adRequester.requestProfile(sessionKey, placement, requestSeq, FlipADDeferHelper.this, null);
    }

    public void onStart()
    {
        paused = false;

        if (null != currentView)
        {
            currentView.start();
        }
    }

    public void onStop()
    {
        paused = true;

        if (null != currentView)
        {
            currentView.stop();
        }
    }

    /**
     * Returns the cached view for the position or null; a null return can start the next load when
     * the page is far enough past the last ad.
     */
    public synchronized FlipView getAD(int position)
    {
        if (!requested.get(position))
        {
            EventTracker.getInstance(activity).recordRequest(placement, requestSeq);
            requested.put(position, true);
        }

        ADHolder holder = holders.get(position);
        FlipView view = null;

        if (null == holder)
        {
            // E.g. with lastAddedPos 9 and preloadDistance 5, only page 14 or later starts a load.
            if (!loading && position >= lastAddedPos + preloadDistance)
            {
                loading = true;
                loadNextAD();
            }
        }
        else
        {
            view = holder.mView;

            // an off-screen page's view is made too: only the active page's view is current
            if (activePosition == position)
            {
                currentView = view;
            }

            //check stop
            if (activePosition == position && !paused)
            {
                currentView.start();
            }
        }

        return view;
    }

    @Override
    public void onPageScrollStateChanged(int status)
    {

        // Switching here means only the page settled on is played, not each page passed during a
        // scroll.
        if (ViewPager.SCROLL_STATE_IDLE == status)
        {
            synchronized (this)
            {
                //do sync
                if (selectedPosition != activePosition)
                {
                    if (SdkConfig.isDevelopment)
                    {
                        Logger.debug(String.format("Perform sync [%d] -> [%d]", activePosition, selectedPosition));
                    }

                    if (null != currentView)
                    {
                        currentView.stop();
                        currentView = null;
                    }

                    ADHolder holder = holders.get(selectedPosition);

                    if (null != holder)
                    {
                        currentView = holder.mView;

                        if (!paused)
                        {
                            holder.mView.start();
                        }
                    }

                    activePosition = selectedPosition;
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int pos)
    {
        selectedPosition = pos;
    }

    @Override
    public void onADLoaded(String tag, final ADProfile profile)
    {
        // A null handler means destroy already ran; the result is dropped and loading cleared.
        if (null == handler)
        {
            loading = false;
        }
        else if (null == appAdListener)
        {
            // loading stays true while the profile waits, so getAD starts no further loads until a
            // listener takes it.
            pendingProfile = profile;
        }
        else
        {
            // The Handler was created on the constructing thread, so insertAD and FlipView
            // creation run on that thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // destroy() may have come first
                    if (null != appAdListener)
                    {
                        insertAD(profile);
                    }
                }
            });
        }
    }

    @Override
    public void onFailed(ADProfile profile, int errCode)
    {
        // Clearing loading lets the next eligible getAD retry; requestSeq is not advanced.
        loading = false;
    }
}
