/*
 * Shows one ad offer as a page in a swipeable splash pager. It reads an ad profile, placement and
 * position from its arguments, builds a card for the profile's format, and attaches it to a
 * RelativeLayout with side margins. The current page is filled at once; other pages are filled
 * after a delay that grows with their distance from it. A PageController registered with the
 * activity's page callback starts or stops the card on pager events, and onResume and onPause do
 * the same for the current page. Card events are sent to EventTracker with the page's 1-based
 * position and an ad key generated in putArguments.
 */
package com.torrobex.sdk.splash.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.expandable.AdCard;
import com.torrobex.sdk.expandable.CardFactory;
import com.torrobex.sdk.expandable.CreativeRegistry;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.playback.PageController;
import com.torrobex.sdk.playback.PageCallback;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.util.Logger;

import java.lang.ref.WeakReference;

public class MultiOfferFragment extends Fragment {
    /**
     * Holds the root layout weakly so a later onCreateView can return the same layout, with its
     * card already attached, instead of building a new one.
     */
    private WeakReference<RelativeLayout> layoutRef = null;

    protected AdCard offerController = null;
    protected Handler handler = null;
    protected ScreenLayout dimensions = null;
    protected ResourceLoader imageResources = null;
    protected ScreenLayout.Ratio ratio = ScreenLayout.Ratio.RATIO_178;

    protected ADProfile profile = null;
    protected String placement = null;
    protected String adKey = null;
    /**
     * index is this page's position from the arguments, and currentPage is the pager's selected
     * position as last reported; start and stop decisions compare the two.
     */
    protected int index = 0;
    protected int currentPage = 0;

    protected PageCallback pageCallback = null;

    /**
     * Kept so that creating a new layout cancels a delayed attach still queued for an older one.
     */
    private LayoutTask pendingLayout = null;

    /**
     * Registered in readArguments under this page's index, so the pager's events reach this page's
     * card.
     */
    private PageController pageController = new PageController() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Resume once paging has settled on this fragment
            if (state == ViewPager.SCROLL_STATE_IDLE && currentPage == MultiOfferFragment.this.index){
                // Starts only when scrolling has settled and this page is selected; for example,
                // after a swipe from page 0 to page 1 ends, only the page with index 1 starts.
                if (offerController != null){
                    offerController.tryStart();
                }
            }
        }

        @Override
        public void onShown() {
        }

        @Override
        public boolean onCloseClicked() {
            if (offerController != null){
                offerController.tryStop();
            }
            // Stops the card but returns false, so the event is not reported as handled here.
            return false;
        }

        @Override
        public boolean onBackPressed() {
            if (offerController != null){
                offerController.tryStop();
            }
            return false;
        }

        @Override
        public void onHidden() {
            if (offerController != null){
                offerController.tryStop();
            }
        }

        @Override
        public void onPageSelected(int screen) {
            // Only records the selection; playback waits for the idle scroll state above.
            currentPage = screen;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Created on the thread that calls onAttach, so delayed LayoutTasks run on that
            // thread.
            handler = new Handler();
            dimensions = ScreenLayout.getInstance(activity);
            imageResources = ResourceLoader.getInstance(activity);
            ratio = dimensions.getRatio();
            // If the activity is not the expected type, the exception is logged in development
            // only and pageCallback stays null, so the page is never registered with the pager.
            pageCallback = ((SplashPagerController)((SplashAdActivity)activity)
                    .getImpl()).getPageCallback();
        } catch (Exception e){
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    public void putArguments(ADProfile profile, String placement, int index) {
        // Generated once per call, for example "home_12345", so every event tracked by this page
        // shares the same key.
        String adKey = String.format("%s_%d", placement, System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", profile);
        bundle.putString("placement", placement);
        bundle.putString("adkey", adKey);
        bundle.putInt("index", index);

        this.setArguments(bundle);
    }

    private void initOffer(){
        if (offerController == null) {
            // Built only once per fragment instance; later onCreateView calls reuse the same card.
            // The factory is selected by the profile's format.
            offerController = CreativeRegistry
                    .getFactory(profile.getFormat())
                    .createView(getActivity(),
                            SceneType.MULTIOFFER,
                            profile,
                            new CardFactory.CardEventListener() {
                                @Override
                                public void onStop() {

                                }

                                @Override
                                public void onStart() {
                                    trackEvent(EventType.IMPRESSION);

                                }

                                @Override
                                public void onReplay() {
                                    trackEvent(EventType.REPLAY);

                                }

                                @Override
                                public void onMute() {
                                    trackEvent(EventType.MUTE);
                                }

                                @Override
                                public void onUnmute() {
                                    trackEvent(EventType.UNMUTE);
                                }

                                @Override
                                public void onClick() {
                                    trackEvent(EventType.CLICK);
                                }
                            });
            // The card receives the 1-based page position.
            offerController.setLayoutMode(index + 1);
        }
    }

    private boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                profile = bundle.getParcelable("profile");
                placement = bundle.getString("placement");
                adKey = bundle.getString("adkey");
                index = bundle.getInt("index");

                if (pageCallback != null) {
                    // Also seeds currentPage from the pager, so onCreateView can tell whether to
                    // attach the card now or later.
                    pageCallback.registerPage(index, pageController);
                    currentPage = pageCallback.getCurrentIndex();
                }

                // All three values are required; otherwise no card is built, false is returned,
                // and the page shows an empty layout.
                if (profile != null
                        && placement != null
                        && adKey != null) {
                    initOffer();
                    return true;
                }
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }
        }

        return false;
    }

    private RelativeLayout createLayout(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = dimensions.getSize(ScreenLayout.Dimension.SO_BODY_SIDE_MARGIN);
        params.rightMargin = dimensions.getSize(ScreenLayout.Dimension.SO_BODY_SIDE_MARGIN);

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(params);

        return layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on every view creation, so the page registers itself again each time its view is
        // rebuilt.
        boolean success = readArguments();

        if (!success && SdkConfig.isDevelopment) {
            Logger.debug("Failed to initialize splash fragment");
        }

        RelativeLayout layout = null;

        // A null reference and a cleared reference both lead to building a new layout.
        if (layoutRef == null){
            layout = null;
        } else {
            layout = layoutRef.get();
        }

        if (layout == null) {
            layout = createLayout();

            if (pendingLayout != null){
                // Prevents two tasks from attaching cards to two different layouts.
                handler.removeCallbacks(pendingLayout);
            }

            pendingLayout = new LayoutTask(layout);
            // Pages further from the current one are filled in later
            if (currentPage != index) {
                // The delay is 500 ms per page of distance; with currentPage 0 and index 3, the
                // card is attached after 1500 ms.
                long delay = Math.abs(currentPage - index) * 500L;
                handler.postDelayed(pendingLayout, delay);
            } else {
                showOffer(layout);
            }

            layoutRef = new WeakReference<>(layout);
        } else {
            // A reused layout may still belong to an earlier container, and a view can only have
            // one parent, so it is detached before being returned.
            ViewParent parent = layout.getParent();
            if (parent != null && parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(layout);
            }
        }

        return layout;
    }

    private void showOffer(RelativeLayout layout){
        if (offerController != null){
            try {
                offerController.attachTo(layout);
                // The mask is added after the card, so RelativeLayout draws it above the card.
                addMask(layout);
            } catch (Exception e){
                if (SdkConfig.isDevelopment){
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Only the 167 and 178 ratios count as wide; any other ratio uses the default mask.
     */
    private boolean isWideRatio(){
        return ratio == ScreenLayout.Ratio.RATIO_167
                || ratio == ScreenLayout.Ratio.RATIO_178;
    }

    private void addMask(RelativeLayout layout) {
        Drawable maskImg = null;
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(dimensions.getSize(ScreenLayout.Dimension.MO_BODY_WIDTH),
                dimensions.getSize(ScreenLayout.Dimension.MO_BODY_HEIGHT));

        maskParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // On wide screens the mask sits at the bottom of the page and uses the bottom mask image.
        // Otherwise it stays at the top, centred, with the background mask.
        if (isWideRatio()) {
            maskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            maskImg = imageResources.getDrawable("mask_bottom_.9.png");
        } else {
            maskImg = imageResources.getDrawable("bg_mask.9.png");
        }

        ImageView maskView = new ImageView(getActivity());
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        maskView.setLayoutParams(maskParams);
        maskView.setImageDrawable(maskImg);
        layout.addView(maskView);
    }

    private void trackEvent(EventType event){
        if (profile != null) {
            // Skipped if no profile was read; the position is passed 1-based, so page 0 is
            // reported as 1.
            EventTracker.getInstance(getActivity()).trackEvent(profile.getAdId(),
                    index + 1,
                    placement,
                    adKey,
                    "*",
                    event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the selected page starts on resume, so neighbouring pages kept by the pager stay
        // stopped.
        if (currentPage == index && offerController != null) {
            offerController.tryStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current page's card is stopped when the host pauses.
        if (index == currentPage && offerController != null) {
            offerController.tryStop();
        }
    }

    class LayoutTask implements Runnable {

        private RelativeLayout layout = null;

        public LayoutTask(RelativeLayout layout) {
            this.layout = layout;
        }

        @Override
        public void run() {
            // The fragment may be detached before the delay ends; in that case getActivity returns
            // null and the card is not attached.
            if (getActivity() != null
                    && layout != null) {
                showOffer(layout);
            }
        }
    }

}
