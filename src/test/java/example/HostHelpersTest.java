package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.AdRequestParams;
import com.torrobex.sdk.cardkit.StreamHelperTest;
import com.torrobex.sdk.util.CachePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// The example's list and flip pager against the stand-in (serving_cfg.json: first ad at position 3, then every 10th)
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable", qualifiers = "h800dp")
public class HostHelpersTest {

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	private static void scrollTo(HostActivity host, int row) throws Exception {
		host.listView.setSelection(row);
		assertTrue(StandIn.await(() -> host.listView.getFirstVisiblePosition() == row));
	}

	@Test
	public void theListPutsAdsAsConfiguredPlaysTheVideoWhileVisibleAndReleasesIt() throws Exception {
		ActivityController<HostActivity> controller = HostActivityTest.open("STREAM_VIDEO_APPCARD");
		HostActivity host = controller.get();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "209_VIDEO.mp4"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		AdRequestParams player = EventTracker.getInstance(host).getAdRequestParams();
		int first = host.rows.indexOf("ad");
		scrollTo(host, first);
		ViewGroup ad = (ViewGroup) host.listView.getChildAt(0);
		StreamHelperTest.findTexture(ad).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(player.getPosition() > 0);

		scrollTo(host, first + 10);
		assertEquals(0, player.getPosition());
		assertTrue(StandIn.await(() -> host.rows.lastIndexOf("ad") > first));
		List<Integer> ads = new ArrayList<Integer>();
		for (int i = 0; i < host.rows.size(); i++) {
			if (host.rows.get(i).equals("ad")) {
				ads.add(i);
			}
		}
		assertEquals(host.stream.getAddedPosition(), ads);
		assertTrue(first >= 2 && ads.get(1) - first >= 10);

		scrollTo(host, first);
		ad = (ViewGroup) host.listView.getChildAt(0);
		assertTrue(ad.getChildCount() > 0);
		controller.pause().stop().destroy();
		assertEquals(0, ad.getChildCount());
		assertEquals(0, host.banner.getChildCount());
	}

	// turns the pager as a swipe does (its scroll goes on as frames are drawn, 600 ms at most) and gives the page
	// there (the pager lays its pages out side by side) 3.6 s later
	private static View turnTo(HostActivity host, int position) {
		host.flipPager.setCurrentItem(position);
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			host.flipPager.computeScroll();
		}
		ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
		for (int i = 0; i < host.flipPager.getChildCount(); i++) {
			if (host.flipPager.getChildAt(i).getLeft() == position * host.flipPager.getWidth()) {
				return host.flipPager.getChildAt(i);
			}
		}
		return null;
	}

	// an ad page's card is a carousel (the stand-in's flip ad is SPLASH_ANIMATION) that turns to its second image
	// 3 s after it starts and on 3.5 s later, while it runs
	private static void assertStartedWhileCurrent(HostActivity host, int position) {
		ViewGroup card = (ViewGroup) ((ViewGroup) turnTo(host, position)).getChildAt(0);
		assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
		turnTo(host, position + 1);
		assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
	}

	@Test
	public void flipHelpersPageStartsWhenTurnedToAndStopsWhenLeft() throws Exception {
		HostActivity host = HostActivityTest.open("SPLASH_ANIMATION").get();
		assertStartedWhileCurrent(host, 1);
	}

	@Test
	public void deferHelpersPageStandsWhereTheHostPutItUntilDestroyed() throws Exception {
		ActivityController<HostActivity> controller = HostActivityTest.open("SPLASH_ANIMATION");
		HostActivity host = controller.get();
		// the pages beside the current one are made as the pager turns: the deferred helper asks for its ad then
		turnTo(host, 1);
		assertTrue(StandIn.await(() -> host.flipPages.contains("ad")));
		assertStartedWhileCurrent(host, host.flipPages.indexOf("ad"));

		controller.pause().stop().destroy();
		host.flipDefer.onADLoaded("FLIP", null);
		ShadowLooper.idleMainLooper();
		assertEquals(host.flipPages.indexOf("ad"), host.flipPages.lastIndexOf("ad"));
	}
}
