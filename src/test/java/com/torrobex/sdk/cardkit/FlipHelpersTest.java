package com.torrobex.sdk.cardkit;

import static com.torrobex.sdk.cardkit.StreamHelperTest.serve;
import static com.torrobex.sdk.cardkit.StreamHelperTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.FlipADDeferHelper;
import com.torrobex.sdk.FlipADHelper;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// An ad page's card is a carousel: it turns to its second image 3 s after it starts, on 3.5 s later, only while started.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable")
public class FlipHelpersTest {

    private Activity activity;
    /**
     * -1 until the listener has placed an ad. It then holds the position the helper preferred.
     */
    private int adPosition = -1;

    @Before
    public void setUp() throws Exception {
        activity = start();
        serve(activity, "SPLASH_ANIMATION", "FLIP", 1);
    }

    @After
    public void tearDown() {
        I2WAPI.cleanUp(null);
    }

    private static void turnTo(ViewPager.OnPageChangeListener helper, int position) {
        helper.onPageSelected(position);
        // The pager reports a turn as a selection followed by the scroll state going idle; both
        // are sent the same way here.
        helper.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }

    // the card starts when its page becomes current and stops when the page is left
    private static void assertStartedWhileCurrent(ViewPager.OnPageChangeListener helper, FlipView page, int position) {
        turnTo(helper, position);
        // 3600 ms is past the 3 s turn and before the next one at 6.5 s.
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        ViewGroup card = (ViewGroup) page.getChildAt(0);
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());

        turnTo(helper, position + 1);
        // 3.6 s + 4 s = 7.6 s is past the 6.5 s turn to image 3. Image 3 still hidden shows the
        // card stopped when its page was left.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, card.getChildAt(2).getVisibility());
    }

    @Test
    public void flipHelperShowsTheLoadedAdOnTheCurrentPage() {
        FlipADHelper helper = new FlipADHelper(activity, "FLIP");
        helper.setActive();
        FlipView page = helper.requestAD(3);
        assertStartedWhileCurrent(helper, page, 3);
    }

    // a defer helper whose app puts each ad where the helper prefers
    private FlipADDeferHelper deferHelper() {
        FlipADDeferHelper helper = new FlipADDeferHelper(activity, "FLIP");
        helper.setAppADListener(new FlipADDeferHelper.AppADListener() {
            public int onADLoaded(int preferredPosition) {
                // Records the position and accepts it unchanged, so the test knows which page
                // holds the ad.
                return adPosition = preferredPosition;
            }
        });
        return helper;
    }

    @Test
    public void deferHelperPutsTheAdWhereTheAppSays() throws Exception {
        FlipADDeferHelper helper = deferHelper();
        // a page past the helper's last ad page makes it ask for its next ad
        helper.getAD(1);
        // Waits until the listener has been called for the first ad.
        assertTrue(StandIn.await(() -> adPosition != -1));
        assertStartedWhileCurrent(helper, helper.getAD(adPosition), adPosition);
    }

    // the pager makes the next ad page off screen while the current one plays: onStop still stops the current card
    @Test
    public void deferHelperStopsTheCurrentCardWhenAnotherAdPageIsMade() throws Exception {
        FlipADDeferHelper helper = deferHelper();
        helper.getAD(1);
        assertTrue(StandIn.await(() -> adPosition != -1));
        int first = adPosition;
        FlipView page = helper.getAD(first);
        turnTo(helper, first);
        // A page well past the first ad page makes the helper ask for its next ad.
        helper.getAD(first + 5);
        // The second ad has been placed at a new position.
        assertTrue(StandIn.await(() -> adPosition != first));
        // The second ad page is made while the first stays current, as the pager does off screen.
        helper.getAD(adPosition);

        helper.onStop();
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        ViewGroup card = (ViewGroup) page.getChildAt(0);
        // Image 2 still hidden at 3.6 s: onStop stopped the current card before its 3 s turn.
        assertEquals(View.GONE, card.getChildAt(1).getVisibility());
    }

    // an ad loaded just before the helper is destroyed is not put in
    @Test
    public void deferHelperDestroyedBeforeItsAdIsPutInPutsNone() throws Exception {
        deferHelper().getAD(1);
        assertTrue(StandIn.await(() -> adPosition != -1));
        // Reset so that only the second helper's put-in could change it.
        adPosition = -1;
        // the ad's images are loaded now: the next helper gets the ad at once, to be put in on the main looper
        FlipADDeferHelper helper = deferHelper();
        helper.getAD(1);
        helper.destroy();
        // Runs the put-in queued on the main looper. After destroy it must not reach the listener.
        ShadowLooper.idleMainLooper();
        assertEquals(-1, adPosition);
    }
}
