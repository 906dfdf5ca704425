package com.torrobex.sdk.cardkit;

import static com.torrobex.sdk.cardkit.StreamHelperTest.findTexture;
import static com.torrobex.sdk.cardkit.StreamHelperTest.profile;
import static com.torrobex.sdk.cardkit.StreamHelperTest.serve;
import static com.torrobex.sdk.cardkit.StreamHelperTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.torrobex.sdk.BannerAD;
import com.torrobex.sdk.BannerADHelper;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.ADFormat;
import com.torrobex.sdk.util.CachePaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric also instruments the classes of com.torrobex.sdk.expandable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable")
public class BannerADTest {

    private Activity activity;
    private VideoPlayer videoPlayer;
    /**
     * Counts onADReady calls from every banner in one test.
     */
    private int readyCount;

    @Before
    public void setUp() throws Exception {
        activity = start();
        // One player is shared by all the banners of a test, and the video tests read its
        // position.
        videoPlayer = new VideoPlayer(activity);
    }

    @After
    public void tearDown() {
        I2WAPI.cleanUp(null);
    }

    private void listen(BannerAD banner) {
        banner.setAdListener(new BannerAD.BannerAdListener() {
            public void onADReady() {
                readyCount++;
            }
        });
    }

    private BannerAD show(ADFormat format) throws Exception {
        BannerAD banner = new BannerAD(activity, videoPlayer);
        banner.updateView(profile(1, format), "BANNER");
        activity.setContentView(banner);
        return banner;
    }

    @Test
    public void theHelpersBannerShowsEachFormatUntilDestroyed() throws Exception {
        // Each format is served on its own, so the helper's banner can only be of that format.
        for (ADFormat format : new ADFormat[] { ADFormat.BANNER_IMAGE, ADFormat.BANNER_ANIMATION, ADFormat.BANNER_VIDEO_SYNCHCARD }) {
            // each start lists the group's ad of that format only
            I2WAPI.cleanUp(null);
            serve(activity, format.name(), "GAME_BANNER", 1);
            BannerADHelper helper = new BannerADHelper(activity, "GAME_BANNER");
            BannerAD banner = helper.requestAD();
            listen(banner);
            // The banner has content as soon as requestAD returns.
            assertTrue(format.name(), banner.getChildCount() > 0);
            // The method name destory is spelled as it stands. The call empties the banner.
            helper.destory();
            assertEquals(format.name(), 0, banner.getChildCount());
        }
        // One ready call for each of the three formats.
        assertEquals(3, readyCount);
    }

    // the group's ads are listed, none READY: the request starts a download
    @Test
    public void withNoReadyAdTheBannerStaysEmpty() throws Exception {
        assertTrue(StandIn.startAndLoad(activity));
        BannerAD banner = new BannerADHelper(activity, "GAME_BANNER").requestAD();
        listen(banner);
        // Nothing is shown and no ready call is made while the download is pending.
        assertEquals(0, banner.getChildCount());
        assertEquals(0, readyCount);
    }

    @Test
    public void onStopStopsTheCarouselAndOnStartResumesIt() throws Exception {
        BannerAD banner = show(ADFormat.BANNER_ANIMATION);
        banner.onStart();
        // After 2600 ms the carousel shows its second frame, child 1.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());

        banner.onStop();
        // While it is stopped, even 10 s do not bring the third frame.
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, banner.getChildAt(2).getVisibility());

        banner.onStart();
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        // After the restart, the carousel moves on from its second frame to the third instead of
        // starting over.
        assertEquals(View.VISIBLE, banner.getChildAt(2).getVisibility());
    }

    @Test
    public void onStopStopsTheVideoAndOnStartResumesIt() throws Exception {
        // The player knows creative.mp4 in the cache dir as 10000 ms long and ready without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "creative.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        BannerAD banner = show(ADFormat.BANNER_VIDEO_SYNCHCARD);
        // Robolectric creates no surface, so the 100x100 surface is handed to the listener by
        // hand.
        findTexture(banner).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        banner.onStart();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(videoPlayer.getPosition() > 0);

        banner.onStop();
        // Stopping also rewinds the video to position 0.
        assertEquals(0, videoPlayer.getPosition());

        banner.onStart();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(videoPlayer.getPosition() > 0);
    }

    // a video banner's ad of the assets and config, its 10 s video known to the player
    private BannerAD showVideoBanner(JSONObject assets, JSONObject config) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "creative.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A 10 s, 640x360 video asset is added to whatever assets the caller gives.
        assets.put("VIDEO", new JSONObject().put("type", "video").put("file", "creative.mp4").put("duration", 10000)
                .put("width", 640).put("height", 360));
        BannerAD banner = new BannerAD(activity, videoPlayer);
        banner.updateView(ADProfile.fromJson(new JSONObject().put("id", 1).put("format", "BANNER_VIDEO_SYNCHCARD")
                .put("group", "BANNER").put("assets", assets).put("config", config)), "BANNER");
        activity.setContentView(banner);
        return banner;
    }

    // its first end card shows at 500 ms: it fades in though no end card shows before it
    @Test
    public void videoBannerFadesInItsFirstEndcardAtItsTime() throws Exception {
        JSONObject image = new JSONObject().put("file", "creative.png").put("width", 640).put("height", 360);
        BannerAD banner = showVideoBanner(new JSONObject().put("ENDCARD1", image).put("ENDCARD2", image),
                new JSONObject().put("PRESENTATION_TIME1", 500).put("PRESENTATION_TIME2", 5000));
        View first = banner.getChildAt(0);
        // The first end card is hidden until the video plays.
        assertEquals(View.GONE, first.getVisibility());

        findTexture(banner).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        banner.onStart();
        assertTrue(StandIn.await(() -> first.getVisibility() == View.VISIBLE));
    }

    @Test
    public void videoBannerWithoutEndcardsPlaysItsVideo() throws Exception {
        // With no end cards and an empty config, the video still plays.
        BannerAD banner = showVideoBanner(new JSONObject(), new JSONObject());

        findTexture(banner).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        banner.onStart();
        assertTrue(StandIn.await(() -> videoPlayer.getPosition() > 0));
    }
}
