package com.torrobex.sdk.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.SplashViewPager;
import com.torrobex.sdk.layout.LayoutScaler;
import com.torrobex.sdk.layout.ScreenAdapter;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashPagesTest {

	/**
	 * each test gets its own instance, so the list holds only that test's onClosed calls
	 */
	private final ArrayList<String> events = new ArrayList<String>();
	private Application app;
	private Activity host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// set up from the application before any SDK object is made in the test
		CachePaths.init(app);
		DeviceUtil.init(app);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// the size tables are kept for the process: the host's screen again for the next test
	@After
	public void tearDown() {
		DisplayMetrics screen = host.getResources().getDisplayMetrics();
		ScreenLayout.getInstance(host).configure(screen.density, screen.widthPixels, screen.heightPixels);
		ScreenAdapter.getInstance(host).setScreenMetrics(screen.density, screen.widthPixels, screen.heightPixels);
		LayoutScaler.getInstance(host).setScreenMetrics(screen.density, screen.widthPixels, screen.heightPixels);
	}

	// shows the splash as the host app does and hosts the activity it starts
	private ActivityController<SplashAdActivity> show(SplashAD splash) {
		splash.setListener(new SplashAD.SplashAdListener() {
			public void onLoaded() {
			}

			public void onLoadFailed() {
			}

			public void onClosed() {
				events.add("closed");
			}
		});
		splash.show();
		// the intent show() started on the host; Robolectric gives null when show() started
		// nothing, as the empty tests expect
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(SplashAdActivity.class, intent).setup();
	}

	private SplashAD multiOffer() throws Exception {
		ArrayList<ADProfile> profiles = new ArrayList<ADProfile>();
		for (int i = 0; i < 3; i++)
			profiles.add(SplashCardsTest.profile("SPLASH_IMAGE", "\"IMAGE1\":{\"file\":\"cover.png\"}"));
		SplashAD splash = new SplashAD(host, SplashAD.ActivityType.MULTI_OFFER);
		// three profiles and three placements, so the pager has three pages
		splash.setup(profiles, new String[] {"OPEN_SPLASH", "OPEN_SPLASH", "OPEN_SPLASH"});
		return splash;
	}

	@Test
	public void multiOfferPagesThroughItsOffersAndCloses() throws Exception {
		SplashAdActivity activity = show(multiOffer()).get();

		SplashViewPager pager = (SplashViewPager) activity.findViewById(1282);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// 3.5 s of main-looper time turns the pager once: page 1, not page 2, is the check
		shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// exactly one onClosed for the back press
		assertEquals("[closed]", events.toString());
	}

	// made again with its saved state (as on a rotation), the multi-offer shows the page it was on
	@Test
	public void multiOfferMadeAgainShowsThePageItWasOn() throws Exception {
		// visible() gives the decor view a size, so the loop below can draw it
		ActivityController<SplashAdActivity> controller = show(multiOffer()).visible();
		View screen = controller.get().getWindow().getDecorView();
		// the page turn settles as the screen is drawn: a frame and 100 ms a step, until the pages are on the second
		for (int i = 0; i < 60 && ReflectionHelpers.<Integer>getField(controller.get().getImpl(), "currentIndex") != 1; i++) {
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		// recreate() saves the instance state and builds a new activity, so the pager is looked up
		// again on the new one
		controller.recreate();
		SplashViewPager pager = (SplashViewPager) controller.get().findViewById(1282);
		assertEquals(1, pager.getCurrentItem());
	}

	// a splash with nothing to show starts no activity: a multi-offer of no page with no listener, a failed single offer
	@Test
	public void anEmptyMultiOfferShowsNothing() {
		SplashAD splash = new SplashAD(host, SplashAD.ActivityType.MULTI_OFFER);
		// no profiles and no placements
		splash.setup(new ArrayList<ADProfile>(), new String[0]);
		splash.show();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aSingleOfferThatFailedToLoadShowsNothing() {
		SplashAD splash = new SplashAD(host, SplashAD.ActivityType.SINGLE_OFFER);
		splash.setLoadFailed();
		splash.show();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	// a 16:10 screen (1280x800, ratio 1.60) gets the 16:10 layout of each size table
	@Test
	public void aSixteenByTenScreenGetsTheSixteenByTenScreenLayout() {
		// width 800, height 1280: 1280 / 800 = 1.60 makes this the 16:10 case even on a portrait
		// screen
		ScreenLayout.getInstance(host).configure(1f, 800, 1280);
		assertEquals(ScreenLayout.Ratio.RATIO_16, ScreenLayout.getInstance(host).getRatio());
	}

	@Test
	public void aSixteenByTenScreenGetsTheSixteenByTenScreenAdapter() {
		ScreenAdapter.getInstance(host).setScreenMetrics(1f, 800, 1280);
		assertEquals(ScreenAdapter.AspectRatio.RATIO_16, ScreenAdapter.getInstance(host).getAspectRatio());
	}

	// the 16:10 table's content width, 1112 of 1152, is 1235 on a 1280 wide screen (the 1.5 table's, 1040 of 1080, 1232)
	@Test
	public void aSixteenByTenScreenGetsTheSixteenByTenLayoutScaler() {
		// 1112 x 1280 / 1152 = 1235.56 gives 1235, and 1040 x 1280 / 1080 = 1232.59 gives 1232, so
		// the size is taken down, not rounded
		LayoutScaler.getInstance(host).setScreenMetrics(1f, 1280, 800);
		assertEquals(1235, LayoutScaler.getInstance(host).getSize(LayoutScaler.LayoutKey.CONTENT_WIDTH));
	}
}
