package com.torrobex.sdk.cardkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.ads.AdManager;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.ADFormat;
import com.torrobex.sdk.util.CachePaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamHelperTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = start();
    }

    @After
    public void tearDown() {
        I2WAPI.cleanUp(null);
    }

    // the SDK reads the stand-in's address once: the stand-in starts first
    static Activity start() throws Exception {
        // The server must be up before init reads its address.
        StandIn.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        I2WAPI.init(activity);
        return activity;
    }

    // the stand-in's ads of the formats (AdServer.setFormats), loaded as the launcher does; the SDK downloads an ad of
    // the placement's group once the placement is active: waits until the placement's n-th ad is READY
    static void serve(Activity activity, String formats, String placement, int n) throws Exception {
        StandIn.server().setFormats(formats);
        assertTrue(StandIn.startAndLoad(activity));
        // Activating the placement is what starts the download of its group's ad.
        EventTracker.getInstance(activity).setActivePlacement(placement);
        AdManager ads = EventTracker.getInstance(activity).getAdManager();
        // getProfile(placement, n, null) stays null until the n-th ad is READY.
        assertTrue(StandIn.await(() -> ads.getProfile(placement, n, null) != null));
    }

    // an ad of the format with every asset the cards read
    static ADProfile profile(int id, ADFormat format) throws Exception {
        JSONObject image = new JSONObject().put("file", "creative.png").put("width", 640).put("height", 360);
        // Built from a copy of the image JSON, so the shared image object keeps its own file. The
        // copy keeps width 640 and height 360.
        JSONObject video = new JSONObject(image.toString()).put("type", "video").put("file", "creative.mp4").put("duration", 10000);
        JSONObject assets = new JSONObject();
        for (ADProfile.AssetSlot slot : ADProfile.AssetSlot.values()) {
            // Every slot gets the same image object. The video and text entries below replace
            // their names afterwards.
            assets.put(slot.name(), image);
        }
        // Replaces any image the loop put under VIDEO.
        assets.put("VIDEO", video);
        for (String text : new String[] { "APP_NAME", "APP_DESCRIPTION", "INFO", "TAG" }) {
            // Text reads "Ad <id> <name>", e.g. "Ad 1 APP_NAME" for id 1, which the card tests
            // look for.
            assets.put(text, new JSONObject().put("type", "text").put("text", "Ad " + id + " " + text));
        }
        return ADProfile.fromJson(new JSONObject().put("id", id).put("format", format.name()).put("group", "STREAM")
                .put("assets", assets).put("config", new JSONObject().put("DISPLAY_TIME", 2000).put("TRANSITION_TIME", 500)));
    }

    /**
     * Collects the text of the view and all its descendants, depth-first in child order. It
     * appends to found and returns that same list.
     */
    static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Returns the first TextureView found depth-first in the view's tree, or null.
     */
    static TextureView findTexture(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void everyStreamFormatShowsItsCard() throws Exception {
        for (ADFormat format : ADFormat.values()) {
            if (format.name().startsWith("STREAM_")) {
                StreamView view = new StreamView(activity);
                // A card is bound directly from the profile, without the server.
                view.bind(0, "STREAM", "STREAM_1", profile(1, format), new StreamHelper.TransientProperties("STREAM_1", 3, 1));
                assertTrue(format.name(), view.getChildCount() > 0);
                if (format.name().endsWith("APPCARD")) {
                    assertTrue(format.name(), texts(view, new ArrayList<String>()).contains("Ad 1 APP_NAME"));
                }
            }
        }
    }

    // serving_cfg.json: first_position 3, ad_interval 10; getAD asks for the next ad at its place
    @Test
    public void adsStandAtTheConfiguredPositions() throws Exception {
        serve(activity, "STREAM_IMAGE", "STREAM", 1);
        StreamHelper helper = new StreamHelper(activity, "STREAM");
        helper.setListener(new StreamHelper.ADListener() {
            public int onADLoaded(int targetPosition) {
                return targetPosition;
            }
        });
        // first_position 3, counted from 1, is index 2. Each following ad is 10 later, so the next
        // is at 12.
        assertTrue(StandIn.await(() -> helper.isAd(2)));
        helper.getAD(12);
        assertTrue(StandIn.await(() -> helper.isAd(12)));

        assertEquals(Arrays.asList(2, 12), helper.getAddedPosition());
        // Positions between two ads, such as 5, hold no ad.
        assertFalse(helper.isAd(5));
        // A position that already holds an ad returns a view.
        assertNotNull(helper.getAD(2));
    }

    @Test
    public void videoPlaysWhenVisibleStopsWhenScrolledAwayAndReleaseFreesIt() throws Exception {
        serve(activity, "STREAM_VIDEO_APPCARD", "STREAM", 1);
        StreamHelper helper = new StreamHelper(activity, "STREAM");
        helper.setListener(new StreamHelper.ADListener() {
            public int onADLoaded(int targetPosition) {
                return targetPosition;
            }
        });
        helper.setActive();
        assertTrue(StandIn.await(() -> !helper.getAddedPosition().isEmpty()));
        int position = helper.getAddedPosition().get(0);
        // The shadow player can only prepare a data source it has media info for. Here that is a
        // 10 s clip at the card's cached file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "209_VIDEO.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        StreamView view = helper.getAD(position);
        activity.setContentView(view);
        TextureView texture = findTexture(view);
        // Robolectric makes no surface, so availability is reported by hand. Without it the card
        // has nothing to play on.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);

        // Arguments are (view, first visible, visible count, total). Items position-1 to
        // position+1 are visible, so the ad is on screen.
        helper.onScroll(null, position - 1, 3, 20);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(EventTracker.getInstance(activity).getVideoPlayer().getPosition() > 0);

        // The visible items now start at position+5, so the ad is off screen. Stopping it resets
        // the player's position to 0.
        helper.onScroll(null, position + 5, 3, 20);
        assertEquals(0, EventTracker.getInstance(activity).getVideoPlayer().getPosition());

        helper.release();
        // Releasing the helper empties the view it handed out.
        assertEquals(0, view.getChildCount());
    }
}
