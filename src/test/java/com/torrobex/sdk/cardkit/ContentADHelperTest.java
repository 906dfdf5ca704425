package com.torrobex.sdk.cardkit;

import static com.torrobex.sdk.cardkit.StreamHelperTest.profile;
import static com.torrobex.sdk.cardkit.StreamHelperTest.serve;
import static com.torrobex.sdk.cardkit.StreamHelperTest.start;
import static com.torrobex.sdk.cardkit.StreamHelperTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.ContentADHelper;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.model.ADProfile.ADFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContentADHelperTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = start();
    }

    @After
    public void tearDown() {
        // Ends the SDK after each test, so the next test's start() gets a new instance. The debug
        // console test shows cleanup replacing the EventTracker.
        I2WAPI.cleanUp(null);
    }

    // a start downloads the group's first ad only (of equal weights, the highest id): 303, then 306 listed beside it
    @Test
    public void eachPositionGetsTheNextAd() throws Exception {
        serve(activity, "CONTENT_IMAGE_APPCARD", "CONTENT", 1);
        I2WAPI.cleanUp(null);
        serve(activity, "CONTENT_IMAGE_APPCARD,CONTENT_ANIMATION_APPCARD", "CONTENT", 2);
        ContentADHelper helper = new ContentADHelper(activity, "CONTENT");
        // Asking for a position the first time takes the next ad in turn: 303 at 0, then 306 at 1.
        View first = helper.requestAD(0);
        assertTrue(texts(first, new ArrayList<String>()).contains("Star 303"));
        assertTrue(texts(helper.requestAD(1), new ArrayList<String>()).contains("Star 306"));
        // A position already asked for returns the same view, not a further ad.
        assertSame(first, helper.requestAD(0));
    }

    // the page turned to starts its ad: the animation card turns to its second image 3 s later
    @Test
    @Config(instrumentedPackages = "com.torrobex.sdk.expandable")
    public void theAdOfThePageTurnedToStarts() throws Exception {
        serve(activity, "CONTENT_ANIMATION", "CONTENT", 1);
        ContentADHelper helper = new ContentADHelper(activity, "CONTENT");
        View page = helper.requestAD(1);
        // Page 0 is current when the helper starts, so the card at 1 stays stopped until its page
        // is turned to.
        helper.onPageSelected(0);
        helper.start();

        helper.onPageSelected(1);
        // 3600 ms is past the 3 s turn and short of the next one at 6.5 s, so exactly image 2
        // shows.
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        // The view with id 100 in the page holds the card's images in order.
        ViewGroup images = (ViewGroup) page.findViewById(100);
        assertEquals(View.VISIBLE, images.getChildAt(1).getVisibility());
    }

    @Test
    public void everyContentFormatShowsItsCard() throws Exception {
        for (ADFormat format : ADFormat.values()) {
            if (format.name().startsWith("CONTENT_")) {
                ContentView view = new ContentView(activity);
                view.bind("CONTENT", "CONTENT_1", profile(1, format), new ContentADHelper.TransientProperties("CONTENT_1", 0, 1));
                assertTrue(format.name(), view.getChildCount() > 0);
                // Only the APPCARD formats carry the app name text.
                if (format.name().endsWith("APPCARD")) {
                    assertTrue(format.name(), texts(view, new ArrayList<String>()).contains("Ad 1 APP_NAME"));
                }
            }
        }
    }
}
