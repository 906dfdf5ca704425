package com.torrobex.sdk.cardkit;

import static com.torrobex.sdk.cardkit.StreamHelperTest.ad;
import static com.torrobex.sdk.cardkit.StreamHelperTest.profile;
import static com.torrobex.sdk.cardkit.StreamHelperTest.serve;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.FlipADDeferHelper;
import com.torrobex.sdk.FlipADHelper;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.model.ADProfile.ADFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// An ad page's card is a carousel: it turns to its second image only while started.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable")
public class FlipHelpersTest {

    private Activity activity;
    private int adPosition = -1;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        serve(activity, ad(1, ADFormat.SPLASH_ANIMATION, "FLIP"));
    }

    @After
    public void tearDown() {
        I2WAPI.cleanUp(null);
    }

    private static void turnTo(ViewPager.OnPageChangeListener helper, int position) {
        helper.onPageSelected(position);
        helper.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }

    // the card starts when its page becomes current and stops when the page is left
    private static void assertStartedWhileCurrent(ViewPager.OnPageChangeListener helper, FlipView page, int position) {
        turnTo(helper, position);
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        ViewGroup card = (ViewGroup) page.getChildAt(0);
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());

        turnTo(helper, position + 1);
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, card.getChildAt(2).getVisibility());
    }

    @Test
    public void flipHelperShowsTheLoadedAdOnTheCurrentPage() {
        FlipADHelper helper = new FlipADHelper(activity, "FLIP");
        helper.setActive();
        FlipView page = helper.requestAD(3);
        assertStartedWhileCurrent(helper, page, 3);
    }

    @Test
    public void deferHelperPutsTheAdWhereTheAppSays() throws Exception {
        FlipADDeferHelper helper = new FlipADDeferHelper(activity, "FLIP");
        helper.setAppADListener(new FlipADDeferHelper.AppADListener() {
            public int onADLoaded(int preferredPosition) {
                return adPosition = preferredPosition;
            }
        });
        helper.onADLoaded("FLIP", profile(1, ADFormat.SPLASH_ANIMATION));
        ShadowLooper.idleMainLooper();
        assertStartedWhileCurrent(helper, helper.getAD(adPosition), adPosition);
    }
}
