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
import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.ADFormat;
import com.torrobex.sdk.util.CachePaths;

import org.json.JSONArray;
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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        serve(activity);
    }

    @After
    public void tearDown() {
        I2WAPI.cleanUp(null);
    }

    // the stand-in's configs (an ad every 4th row from the 2nd) and the given ads, READY, in the placement's group
    static void serve(Activity activity, JSONObject... ads) throws Exception {
        I2WAPI.init(activity);
        AdDataStore store = EventTracker.getInstance(activity).getDataStore();
        store.saveServingConfig(new JSONObject("{\"enabled\":true,\"cache\":{\"stream_size\":5},"
                + "\"stream\":{\"ad_interval\":4,\"first_position\":2}}"));
        JSONArray groups = new JSONArray();
        for (String name : new String[] { "STREAM", "CONTENT", "FLIP", "BANNER" }) {
            groups.put(new JSONObject().put("name", name).put("type", name.toLowerCase()).put("placements", new JSONArray().put(name)));
        }
        store.savePlacementConfig(new JSONObject().put("updated_time", 1).put("groups", groups));
        JSONArray items = new JSONArray();
        for (JSONObject ad : ads) {
            items.put(ad.put("status", "READY"));
        }
        store.saveAdList(new JSONObject().put("count", items.length()).put("items", items));
    }

    static ADProfile profile(int id, ADFormat format) throws Exception {
        return ADProfile.fromJson(ad(id, format, "STREAM"));
    }

    // an ad of the format with every asset the cards read
    static JSONObject ad(int id, ADFormat format, String group) throws Exception {
        JSONObject image = new JSONObject().put("file", "creative.png").put("width", 640).put("height", 360);
        JSONObject video = new JSONObject(image.toString()).put("type", "video").put("file", "creative.mp4").put("duration", 10000);
        JSONObject assets = new JSONObject();
        for (ADProfile.AssetSlot slot : ADProfile.AssetSlot.values()) {
            assets.put(slot.name(), image);
        }
        assets.put("VIDEO", video);
        for (String text : new String[] { "APP_NAME", "APP_DESCRIPTION", "INFO", "TAG" }) {
            assets.put(text, new JSONObject().put("type", "text").put("text", "Ad " + id + " " + text));
        }
        return new JSONObject().put("id", id).put("format", format.name()).put("group", group)
                .put("assets", assets).put("config", new JSONObject().put("DISPLAY_TIME", 2000).put("TRANSITION_TIME", 500));
    }

    static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    public static TextureView findTexture(View view) {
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
                view.bind(0, "STREAM", "STREAM_1", profile(1, format), new StreamHelper.TransientProperties("STREAM_1", 3, 1));
                assertTrue(format.name(), view.getChildCount() > 0);
                if (format.name().endsWith("APPCARD")) {
                    assertTrue(format.name(), texts(view, new ArrayList<String>()).contains("Ad 1 APP_NAME"));
                }
            }
        }
    }

    @Test
    public void adsStandAtTheConfiguredPositions() throws Exception {
        StreamHelper helper = new StreamHelper(activity, "STREAM");
        helper.setListener(new StreamHelper.ADListener() {
            public int onADLoaded(int targetPosition) {
                return targetPosition;
            }
        });
        helper.onADLoaded(helper.getKey(), profile(1, ADFormat.STREAM_IMAGE));
        helper.onADLoaded(helper.getKey(), profile(2, ADFormat.STREAM_IMAGE));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(1, 5), helper.getAddedPosition());
        assertTrue(helper.isAd(5));
        assertFalse(helper.isAd(2));
        assertNotNull(helper.getAD(1));
    }

    @Test
    public void videoPlaysWhenVisibleStopsWhenScrolledAwayAndReleaseFreesIt() throws Exception {
        StreamHelper helper = new StreamHelper(activity, "STREAM");
        helper.setListener(new StreamHelper.ADListener() {
            public int onADLoaded(int targetPosition) {
                return targetPosition;
            }
        });
        helper.setActive();
        helper.onADLoaded(helper.getKey(), profile(1, ADFormat.STREAM_VIDEO_APPCARD));
        ShadowLooper.idleMainLooper();
        int position = helper.getAddedPosition().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "creative.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        StreamView view = helper.getAD(position);
        activity.setContentView(view);
        TextureView texture = findTexture(view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);

        helper.onScroll(null, position - 1, 3, 20);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(EventTracker.getInstance(activity).getAdRequestParams().getPosition() > 0);

        helper.onScroll(null, position + 5, 3, 20);
        assertEquals(0, EventTracker.getInstance(activity).getAdRequestParams().getPosition());

        helper.release();
        assertEquals(0, view.getChildCount());
    }
}
