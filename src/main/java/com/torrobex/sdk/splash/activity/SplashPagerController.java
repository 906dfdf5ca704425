/*
 * Runs a full-screen pager of ad pages, one per ADProfile, built from the intent extras or from
 * saved state. PageController objects register through pageCallback and are kept by index, so back
 * presses, close clicks, visibility and scroll events can be forwarded to the current page or to
 * all pages. A 3000 ms auto-advance tick moves to the next page until the last page, a blocked
 * format or a touch stops it. finishAd reports the close once and finishes the activity. onCreate
 * must run first, because it restores state, loads profiles and builds every view the other
 * methods use.
 */
package com.torrobex.sdk.splash.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.SplashViewPager;
import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.cardkit.PageIndexView;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.ProfileTracker;
import com.torrobex.sdk.util.TouchFeedbackHelper;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.PageCallback;
import com.torrobex.sdk.playback.PageController;

import java.util.ArrayList;

public class SplashPagerController implements SplashAdActivity.IAdActivity {

    //View
    private PageIndexView pageIndicator;
    /**
     * Created in buildLayout. autoAdvanceTask checks it for null, because it can run before the
     * layout exists.
     */
    private SplashViewPager pager;
    private MultiOfferPagerAdapter pagerAdapter;
    private ViewGroup rootLayout;
    private Handler handler = new Handler();

    private Surface surface = null;
    private ImageButton closeButtonAlt = null;
    private ImageButton closeButton = null;
    private VideoPlayer videoPlayer = null;
    private ArrayList<ADProfile> profiles;

    //States
    private boolean restoredFromState = false;
    private boolean closing = false;
    /**
     * Set only when there is no top bar and the close button sits on the root layout. Only then
     * does the button hide while the pager scrolls.
     */
    private boolean closeButtonInPager = false;
    /**
     * The page index once scrolling has settled, as opposed to selectedIndex, which changes as
     * soon as the pager selects a page. Back, close and auto-advance all act on this value.
     */
    private int currentIndex = 0;
    private String[] placements = null;

    /**
     * Filled only through pageCallback.registerPage, keyed by page index. Entries may be missing,
     * which is why every lookup checks for null.
     */
    private SparseArray<PageController> pages = new SparseArray<PageController>();

    private PageCallback pageCallback = new PageCallback() {

        @Override
        public void registerPage(int idx, PageController controller) {
            pages.put(idx, controller);
        }

        @Override
        public void onPagesLoaded() {
        }

        @Override
        public void onRequestClose() {
            // Asking to close, or touching a page, stops auto-advance for good; nothing here
            // schedules it again.
            cancelAutoAdvance();
        }

        @Override
        public int getCurrentIndex() {
            return currentIndex;
        }

        @Override
        public void onTouchDown() {
            cancelAutoAdvance();
        }

        @Override
        public void onTouchUp() {
        }
    };

    private FragmentActivity activity = null;

    public SplashPagerController(final FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The created flag tells restoreState that the bundle came from this class. Profiles and
        // placements are saved only when profiles were loaded.
        outState.putBoolean("created", true);
        outState.putInt("active_index", this.currentIndex);
        if (null != this.profiles) {
            outState.putParcelableArrayList("profiles", this.profiles);
            outState.putStringArray("placements", this.placements);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            if (savedInstanceState.getBoolean("created")) {
                // restoredFromState makes the next onStart skip scheduling auto-advance, so a
                // recreated screen does not start advancing again.
                this.restoredFromState = true;
                this.currentIndex = savedInstanceState.getInt("active_index");
                this.profiles = savedInstanceState.getParcelableArrayList("profiles");
                this.placements = savedInstanceState.getStringArray("placements");
                // Keeping selectedIndex equal to currentIndex stops the first idle scroll state
                // from treating the restored page as a new selection.
                this.selectedIndex = this.currentIndex;
            }
            // The bundle is cleared after reading.
            savedInstanceState.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // State is restored before the intent is read, so saved profiles take precedence over the
        // PROFILES and PLACEMENTS extras.
        restoreState(savedInstanceState);

        this.videoPlayer = EventTracker
                .getInstance(this.activity)
                .getVideoPlayer();

        // buildLayout calls profiles.size(), so profiles must be non-null by this point, either
        // from state or from the extras.
        if (null == profiles) {
            Bundle extras = this.activity.getIntent().getExtras();
            this.profiles = extras.getParcelableArrayList("PROFILES");
            this.placements = extras.getStringArray("PLACEMENTS");
        }

        ScreenLayout layout = ScreenLayout.getInstance(activity);
        ResourceLoader loader = ResourceLoader.getInstance(activity);
        buildLayout(layout, loader);
    }

    @Override
    public void onBackPressed() {
        // A page that returns true handles the back press itself. A missing page or a thrown
        // exception counts as not consumed and closes the ad.
        boolean consumed = false;
        if (this.pages.get(this.currentIndex) != null) {
            try {
                consumed = this.pages.get(this.currentIndex).onBackPressed();
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) { Logger.error(e); }
                consumed = false;
            }
        }

        if (false == consumed) {
            finishAd();
        }
    }

    @Override
    public void onStart() {
        // Skips scheduling only for the first start after a restore and resets the flag, so later
        // starts schedule normally.
        if (this.restoredFromState) {
            this.restoredFromState = false;
        } else {
            scheduleAutoAdvance();
        }

        if (this.pages.get(this.currentIndex) != null)
            this.pages.get(this.currentIndex).onShown();
    }

    @Override
    public void onPause() {
        if (this.pages.get(this.currentIndex) != null)
            this.pages.get(this.currentIndex).onHidden();

        // Hides the current page before reporting the pause, and onResume reports the matching
        // resume.
        I2WAPI.onActivityPause(this.activity.getApplicationContext());
    }

    @Override
    public void onResume() {
        I2WAPI.onActivityResume(this.activity.getApplicationContext());
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            pageIndicator.setCurrentPage(selectedIndex);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Page changes are committed only when scrolling is idle. For example, a swipe from
            // page 0 to 1 sets selectedIndex to 1 at selection, and only at idle does page 0 get
            // onHidden, currentIndex become 1 and every page get onPageSelected(1).
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (currentIndex != selectedIndex) {
                    if (pages.get(currentIndex) != null)
                        pages.get(currentIndex).onHidden();

                    pagerAdapter.position = selectedIndex;
                    currentIndex = selectedIndex;
                    int size = pages.size();
                    // Walks keys 0 through size-1 and wraps each call in try/catch, so one failing
                    // page cannot stop the others from being told.
                    for (int i=0; i<size; ++i) {
                        PageController controller = pages.get(i);
                        try {
                            controller.onPageSelected(currentIndex);
                        } catch (Exception e) {
                            if (SdkConfig.isDevelopment) { Logger.error(e); }
                        }
                    }
                }

                if (true == closeButtonInPager) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Any scroll state other than idle hides a close button that sits over the pager,
                // and idle shows it again.
                if (true == closeButtonInPager) {
                    closeButton.setVisibility(View.GONE);
                }
            }

            // Every page hears each scroll state change, whether or not the current page changed.
            int size = pages.size();
            for (int i=0; i<size; ++i) {
                PageController controller = pages.get(i);
                try {
                    controller.onPageScrollStateChanged(state);
                } catch (Exception e) {
                    if (SdkConfig.isDevelopment) { Logger.error(e); }
                }
            }
        }
    };

    /**
     * Index most recently reported by onPageSelected, and committed to currentIndex when scrolling
     * goes idle.
     */
    private int selectedIndex = 0;

    /**
     * Builds the root, the optional top bar, the close button, the page indicator and the pager,
     * then sets them as the content view. The order of addView calls decides the drawing order.
     */
    private void buildLayout(ScreenLayout layout, ResourceLoader loader) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootLayout = new RelativeLayout(activity);
        this.rootLayout.setBackgroundColor(Color.BLACK);
        this.rootLayout.setPadding(0, 0, 0, 0);
        this.rootLayout.setLayoutParams(params);


        final ViewGroup topbar = createTopBar(layout, loader);


        int closeSize = layout.getSize(ScreenLayout.Dimension.MO_CLOSE_BUTTON_SIZE);
        params = new RelativeLayout.LayoutParams(closeSize, closeSize);
        this.closeButton = new ImageButton(this.activity);
        this.closeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.closeButton.setPadding(0, 0, 0, 0);
        this.closeButton.setLayoutParams(params);
        this.closeButton.setImageDrawable(
                loader.getDrawable("btn_close_nm.png")
        );
        this.closeButton.setOnTouchListener(
                TouchFeedbackHelper.createTouchListener(
                        loader.getDrawable("btn_close_at.png"),
                        loader.getDrawable("btn_close_nm.png"))
        );

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean consumed = false;
                // Same contract as onBackPressed: the current page may consume the click, and
                // otherwise the ad closes.
                if (pages != null && pages.get(currentIndex) != null) {
                    try {
                        consumed = pages.get(currentIndex).onCloseClicked();
                    } catch (Exception e) {
                        if (SdkConfig.isDevelopment) { Logger.error(e); }
                        consumed = false;
                    }
                }

                if (false == consumed) {
                    finishAd();
                }
            }
        });

        // params is still the LayoutParams object already given to the close button, so these
        // rules change the button's placement. With a top bar the button is centred inside it;
        // without one it is pinned top-right of the root layout.
        if (null != topbar) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            topbar.addView(this.closeButton);
        }
        else {
            params.topMargin =
                    layout.getSize(ScreenLayout.Dimension.MO_TITLE_MARGIN_TOP);
            params.rightMargin =
                    layout.getSize(ScreenLayout.Dimension.MO_BODY_SIDE_MARGIN);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                layout.getSize(ScreenLayout.Dimension.MO_PAGE_INDEX_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin =
                layout.getSize(ScreenLayout.Dimension.MO_BODY_SIDE_MARGIN);
        params.rightMargin =
                layout.getSize(ScreenLayout.Dimension.MO_BODY_SIDE_MARGIN);

        final RelativeLayout indexWrapperLayout = new RelativeLayout(this.activity);
        indexWrapperLayout.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                layout.getSize(ScreenLayout.Dimension.MO_PAGE_INDEX_ICON_SIZE));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.pageIndicator = new PageIndexView(activity);
        this.pageIndicator.setLayoutParams(params);
        // Requires profiles to be loaded, since the page count comes from profiles.size().
        this.pageIndicator.setup(
                profiles.size(),
                loader,
                layout);
        indexWrapperLayout.addView(this.pageIndicator);

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                layout.getSize(ScreenLayout.Dimension.MO_BODY_HEIGHT));

        if (null == topbar) {
            params.topMargin = layout.getSize(ScreenLayout.Dimension.MO_TITLE_MARGIN_TOP);
        }
        else {
            // TOPBAR_ID is the id that createTopBar gives the bar. Without a bar, the pager is
            // pushed down by the title margin instead.
            params.addRule(RelativeLayout.BELOW, TOPBAR_ID);
        }

        this.pager = new SplashViewPager(this.activity, this.pageCallback);
        this.pager.setId(PAGER_ID);
        this.pager.setLayoutParams(params);

        this.pagerAdapter = new MultiOfferPagerAdapter(
                this.activity.getSupportFragmentManager(), this.pageCallback,
                this.profiles,
                this.placements
        );
        // The adapter gets the starting index before it is attached, so it starts at the same page
        // as the pager.
        this.pagerAdapter.position = this.currentIndex;
        this.pager.setAdapter(this.pagerAdapter);
        // Two pages on each side stay alive off screen.
        this.pager.setOffscreenPageLimit(2);
        this.pager.setOnPageChangeListener(pageChangeListener);
        this.pageIndicator.resetPage(this.pagerAdapter.getCount());
        // a restored activity shows the page it was on (its saved state is cleared in restoreState)
        this.pager.setCurrentItem(this.currentIndex, false);
        this.pageIndicator.setCurrentPage(this.currentIndex);

        if (topbar != null) {
            rootLayout.addView(topbar);
        }
        rootLayout.addView(this.pager);

        // Added after the pager, so the close button is drawn on top of it.
        if (null == topbar) {
            closeButtonInPager = true;
            rootLayout.addView(this.closeButton);
        }

        rootLayout.addView((indexWrapperLayout));

        activity.setContentView(rootLayout);
    }

    private static final int TOPBAR_ID = 1281;

    private static final int PAGER_ID = 1282;

    /**
     * Returns null for RATIO_16 and RATIO_15 screens, and every other caller branch handles the
     * layout without a bar. RATIO_167 gets its own background, and every other ratio uses the 178
     * image.
     */
    private ViewGroup createTopBar(ScreenLayout layout, ResourceLoader loader) {

        RelativeLayout topbar;

        ScreenLayout.Ratio ratio = layout.getRatio();
        if (ratio == ScreenLayout.Ratio.RATIO_16 ||
                ratio == ScreenLayout.Ratio.RATIO_15) {
            return null;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                layout.getSize(ScreenLayout.Dimension.MO_TITLE_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params.leftMargin = layout.getSize(ScreenLayout.Dimension.MO_BODY_SIDE_MARGIN);
        params.rightMargin = layout.getSize(ScreenLayout.Dimension.MO_BODY_SIDE_MARGIN);
        params.topMargin = layout.getSize(ScreenLayout.Dimension.MO_TITLE_MARGIN_TOP);

        topbar = new RelativeLayout(activity);
        topbar.setId(TOPBAR_ID);
        topbar.setLayoutParams(params);

        if (ratio == ScreenLayout.Ratio.RATIO_167) {
            topbar.setBackgroundDrawable(loader.getDrawable("ddad_topbar.167.jpg"));
        }
        else {
            topbar.setBackgroundDrawable(loader.getDrawable("ddad_topbar.178.jpg"));
        }

        // The shadow overlay spans MO_BODY_WIDTH and is centred in the bar.
        params = new RelativeLayout.LayoutParams(
                layout.getSize(ScreenLayout.Dimension.MO_BODY_WIDTH),
                layout.getSize(ScreenLayout.Dimension.MO_TITLE_HEIGHT));

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView topShadow = new ImageView(activity);
        topShadow.setImageDrawable(loader.getDrawable("mask_top_.9.png"));
        topShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        topShadow.setLayoutParams(params);
        topbar.addView(topShadow);

        return topbar;
    }

    private void finishAd() {
        // The closing flag makes the tracker event, the listener call and finish happen only once,
        // even if back and the close button both fire.
        if (false == this.closing) {
            this.closing = true;

            ProfileTracker.trackClosed(activity, profiles);

            SplashAD.SplashAdListener listener =
                    EventTracker.getInstance(this.activity).getSplashListener();
            if (null != listener) {
                listener.onClosed();
            }

            this.activity.finish();
        }
    }

    public PageCallback getPageCallback() {
        return this.pageCallback;
    }

    private static final long AUTO_ADVANCE_DELAY = 3000;

    /**
     * Removing first keeps at most one pending tick, so rescheduling pushes the next advance a
     * full 3000 ms out.
     */
    private void scheduleAutoAdvance() {
        if (null != this.handler) {
            this.handler.removeCallbacks(autoAdvanceTask);
            this.handler.postDelayed(autoAdvanceTask, AUTO_ADVANCE_DELAY);
        }
    }

    private void cancelAutoAdvance() {
        if (null != this.handler) {
            this.handler.removeCallbacks(autoAdvanceTask);
        }
    }

    private Runnable autoAdvanceTask = new Runnable() {
        @Override
        public void run() {
            if (null != pager && null != pagerAdapter && pagerAdapter.getCount() != 0) {
                // Advances one page unless the current page is the last one or its format is
                // blocked. With three pages, a start on page 0 moves to 1 after 3 s and to 2 after
                // 6 s, then stops. Each check reads currentIndex, which relies on the previous
                // animated move having reached idle before the next tick.
                if (currentIndex != pagerAdapter.getCount() -1 &&
                        !ADProfile.AdFormat.isBlocked(profiles.get(currentIndex).getFormat())) {
                    // The swipe speed is set to 250 just before the animated move.
                    pager.setSwipeSpeed(250);
                    pager.setCurrentItem(currentIndex + 1, true);
                    scheduleAutoAdvance();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes any pending tick, so the pager is not advanced after the activity is destroyed.
        cancelAutoAdvance();
        this.activity = null;
    }

}
