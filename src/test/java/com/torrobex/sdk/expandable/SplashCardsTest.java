package com.torrobex.sdk.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceUtil;
import com.torrobex.sdk.view.audio.AudioTutorialView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// instrumented, the cards' (and their audio views') System.currentTimeMillis is the looper's clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.torrobex.sdk.expandable", "com.torrobex.sdk.view.audio" })
public class SplashCardsTest {

	private Activity activity;
	// Listener events in the order they came.
	private final List<String> events = new ArrayList<String>();
	private final CardFactory.CardEventListener listener = new CardFactory.CardEventAdapter() {
		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onClick() {
			events.add("click");
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		CachePaths.init(activity);
		DeviceUtil.init(activity);
		// Every file asset in these tests names cover.png, an 8×8 PNG written to the cache dir.
		FileOutputStream out = new FileOutputStream(CachePaths.getCacheDir() + "cover.png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static ADProfile profile(String format, String assets) throws Exception {
		// An empty config string adds nothing after TRANSITION_TIME.
		return profile(format, assets, "");
	}

	static ADProfile profile(String format, String assets, String config) throws Exception {
		// Config is appended after TRANSITION_TIME, so it must begin with a comma, e.g.
		// ",\"PRESENTATION_TIME1\":2000".
		return ADProfile.fromJson(new JSONObject("{\"id\":7,\"format\":\"" + format + "\",\"group\":\"g\",\"assets\":{" + assets + "}"
				+ ",\"config\":{\"DISPLAY_TIME\":300,\"TRANSITION_TIME\":100" + config + "}}"));
	}

	// the video, cover, icon and info the video cards read
	private static final String VIDEO_ASSETS = "\"VIDEO\":{\"type\":\"video\",\"file\":\"clip.mp4\",\"duration\":5000,\"width\":8,\"height\":8},"
			+ "\"COVER\":{\"file\":\"cover.png\",\"width\":8,\"height\":8},\"ICON\":{\"file\":\"cover.png\"},"
			+ "\"INFO\":{\"type\":\"text\",\"text\":\"Star\"}";

	// a card of the factory for the profile, attached and started as the splash does it
	private RelativeLayout show(CardFactory factory, ADProfile p) {
		AdCard card = factory.createView(activity, SceneType.SPLASH, p, listener);
		RelativeLayout layout = new RelativeLayout(activity);
		card.attachTo(layout);
		card.tryStart();
		return layout;
	}

	// a content or stream video card, attached and started, its texture ready: the player plays its 5 s clip
	private VideoBody playSyncCard(ADProfile p) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		VideoBody card = (VideoBody) new VideoSyncCardView.VideoSyncCardViewFactory().createView(activity, SceneType.STREAM, p, listener);
		RelativeLayout layout = new RelativeLayout(activity);
		card.attachTo(layout);
		// The texture is made available before tryStart, so the player has a surface when it
		// starts.
		find(layout, TextureView.class).get(0).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 8);
		card.tryStart();
		return card;
	}

	private <T extends View> List<T> find(ViewGroup parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof ViewGroup)
				found.addAll(find((ViewGroup) child, type));
		}
		return found;
	}

	@Test
	public void imageCardShowsItsCreativeAndReportsClicks() throws Exception {
		ADProfile p = profile("SPLASH_IMAGE", "\"IMAGE1\":{\"file\":\"cover.png\",\"width\":8,\"height\":8}");
		RelativeLayout layout = show(new ImageCardBase.SplashImageFactory(), p);

		ImageView image = find(layout, ImageView.class).get(0);
		// The creative is decoded off the main thread. The background becomes a BitmapDrawable
		// once it is in.
		assertTrue(StandIn.await(() -> image.getBackground() instanceof BitmapDrawable));
		image.performClick();
		// Start is reported when the card starts, and the click after it.
		assertEquals("[start, click]", events.toString());
	}

	@Test
	public void videoCardCountsDownAndClosesTheSplash() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		ADProfile p = profile("SPLASH_VIDEO_APPCARD", "\"VIDEO\":{\"type\":\"video\",\"file\":\"clip.mp4\",\"duration\":5000},"
				+ "\"COVER\":{\"file\":\"cover.png\"},\"APP_NAME\":{\"type\":\"text\",\"text\":\"Star\"},"
				+ "\"APP_DESCRIPTION\":{\"type\":\"text\",\"text\":\"RPG\"}");
		RelativeLayout layout = show(new SplashVideoCard.SplashCardFactory(), p);

		TextView countdown = null;
		for (TextView text : find(layout, TextView.class))
			if (text.getText().toString().endsWith(" sec"))
				countdown = text;
		// Counts down from the 5 s clip: 2.1 s in it reads "2 sec". 3 s more, 5.1 s in all, passes
		// the clip's end and finishes the splash.
		assertEquals("5 sec", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
		assertEquals("2 sec", countdown.getText().toString());
		assertTrue(!activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void coverVideoCardOffersItsSkipAfterAWhile() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		ADProfile p = profile("SPLASH2_VIDEO_GENERAL_P", "\"VIDEO\":{\"type\":\"video\",\"file\":\"clip.mp4\",\"duration\":10000},"
				+ "\"COVER\":{\"file\":\"cover.png\"},\"ACTION_BUTTON\":{\"file\":\"cover.png\"}");
		RelativeLayout layout = show(new ImageCoverAdView.Splash2VideoGeneralPFactory(), p);

		AdCardBase.CountdownButton skip = find(layout, AdCardBase.CountdownButton.class).get(0);
		// The skip is hidden at first and shows by 3.1 s.
		assertEquals(View.INVISIBLE, skip.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void animationCardCrossfadesToItsNextImage() throws Exception {
		ADProfile p = profile("SPLASH_ANIMATION", "\"IMAGE1\":{\"file\":\"cover.png\"},\"IMAGE2\":{\"file\":\"cover.png\"}");
		RelativeLayout layout = show(new ImageCarouselBanner.Factory(), p);

		List<ImageView> images = find(layout, ImageView.class);
		assertEquals(View.VISIBLE, images.get(0).getVisibility());
		assertEquals(View.GONE, images.get(1).getVisibility());
		// Polls in 100 ms steps for at most 1 s, well past DISPLAY_TIME 300 plus TRANSITION_TIME
		// 100.
		for (int i = 0; i < 10 && images.get(1).getVisibility() != View.VISIBLE; i++)
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, images.get(1).getVisibility());
	}

	@Test
	public void webCardLoadsItsTag() throws Exception {
		ADProfile p = profile("SPLASH_WEBVIEW", "\"TAG\":{\"type\":\"text\",\"html\":\"<b>ad</b>\"}");
		RelativeLayout layout = show(new WebCardView.WebCardFactory(), p);

		WebView web = find(layout, WebView.class).get(0);
		assertEquals("<b>ad</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void customVideoCardWithoutItsCustomCardShowsTheRest() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.getCacheDir() + "clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		ADProfile p = profile("SPLASH_VIDEO_CUSTOMCARD", "\"VIDEO\":{\"type\":\"video\",\"file\":\"clip.mp4\",\"duration\":5000},"
				+ "\"COVER\":{\"file\":\"cover.png\"}");
		RelativeLayout layout = show(new CustomVideoCard.CustomCardFactory(), p);

		// With no custom card assets, the card still shows its countdown button. Only start is
		// reported.
		assertEquals(1, find(layout, AdCardBase.CountdownButton.class).size());
		assertEquals("[start]", events.toString());
	}

	@Test
	public void animationCardWithoutImagesWaitsOutItsDisplayTime() throws Exception {
		RelativeLayout layout = show(new ImageCarouselBanner.Factory(), profile("SPLASH_ANIMATION", ""));

		// 1 s is past the 300 ms display time. With nothing to show, the card leaves the layout
		// empty.
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(0, layout.getChildCount());
	}

	// the tutorial greets once a playback: the progress after its fade-out leaves it faded
	@Test
	public void audioTutorialFadesOutAndStaysOut() throws Exception {
		AudioTutorialView tutorial = AudioTutorialView.create(activity, ResourceLoader.getInstance(activity),
				new RelativeLayout.LayoutParams(8, 8));
		activity.setContentView(tutorial);
		View icon = tutorial.getChildAt(0);
		tutorial.onProgress(0);
		// 31 steps of 100 ms = 3.1 s, matching the 3100 progress reported next.
		for (int i = 0; i < 31; i++)
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		tutorial.onProgress(3100);
		assertTrue(StandIn.await(() -> icon.getAlpha() == 0f));

		// A later progress in the same playback must not bring the faded icon back.
		tutorial.onProgress(5200);
		assertEquals(0f, icon.getAlpha(), 0f);
	}

	@Test
	public void syncCardWithoutEndcardsPlaysAndStops() throws Exception {
		VideoBody card = playSyncCard(profile("CONTENT_VIDEO_SYNCHCARD", VIDEO_ASSETS));

		// The cover image is hidden once the video plays. Stopping shows it again.
		assertTrue(StandIn.await(() -> card.image.getVisibility() == View.GONE));
		card.tryStop();
		assertEquals(View.VISIBLE, card.image.getVisibility());
	}

	// the first end card shows at 2 s: the progress going back before that has no end card shown to hide
	@Test
	public void syncCardsProgressGoesBackBeforeItsFirstEndcard() throws Exception {
		VideoBody card = playSyncCard(profile("CONTENT_VIDEO_SYNCHCARD", VIDEO_ASSETS
				+ ",\"ENDCARD1\":{\"file\":\"cover.png\"},\"ENDCARD2\":{\"file\":\"cover.png\"}",
				",\"PRESENTATION_TIME1\":2000,\"PRESENTATION_TIME2\":4000"));
		assertTrue(StandIn.await(() -> card.image.getVisibility() == View.GONE));

		// 1000 then 500 are both before the first end card at 2000, so going back has nothing to
		// hide.
		card.secondaryTracker.onProgress(1000);
		card.secondaryTracker.onProgress(500);
		card.tryStop();
		assertEquals(View.VISIBLE, card.image.getVisibility());
	}

	// the texture view frees its texture when it goes (true) and the card releases the surface it made on it:
	// a content card (VideoBody) and a stream card (ExpandableVideoAd)
	@Test
	public void videoCardsReleaseTheirSurfaceWithTheirTexture() throws Exception {
		RelativeLayout content = new RelativeLayout(activity);
		VideoBody contentCard = (VideoBody) new VideoSyncCardView.VideoSyncCardViewFactory().createView(activity,
				SceneType.STREAM, profile("CONTENT_VIDEO_SYNCHCARD", VIDEO_ASSETS), listener);
		contentCard.attachTo(content);
		TextureView.SurfaceTextureListener textureListener = find(content, TextureView.class).get(0).getSurfaceTextureListener();
		SurfaceTexture texture = new SurfaceTexture(0);
		textureListener.onSurfaceTextureAvailable(texture, 8, 8);
		Surface surface = contentCard.videoSurface;
		// True tells the texture view to free the texture, so the card must release the surface it
		// made on it.
		assertTrue(textureListener.onSurfaceTextureDestroyed(texture));
		assertFalse(surface.isValid());

		RelativeLayout stream = new RelativeLayout(activity);
		ExpandableVideoAd streamCard = (ExpandableVideoAd) new BrandCardView.BrandCardFactory().createView(activity,
				SceneType.STREAM, profile("STREAM_VIDEO_BRANDCARD", VIDEO_ASSETS), listener);
		streamCard.attachTo(stream);
		textureListener = find(stream, TextureView.class).get(0).getSurfaceTextureListener();
		texture = new SurfaceTexture(0);
		textureListener.onSurfaceTextureAvailable(texture, 8, 8);
		surface = streamCard.surface;
		assertTrue(textureListener.onSurfaceTextureDestroyed(texture));
		assertFalse(surface.isValid());
	}

	// closed, the splash releases its card; its web view is destroyed as the layout leaves the still visible window
	@Test
	public void webCardsWebViewIsDestroyedOnceTheCardIsReleased() throws Exception {
		AdCard card = new WebCardView.WebCardFactory().createView(activity, SceneType.SPLASH,
				profile("SPLASH_WEBVIEW", "\"TAG\":{\"type\":\"text\",\"html\":\"<b>ad</b>\"}"), listener);
		RelativeLayout layout = new RelativeLayout(activity);
		card.attachTo(layout);
		activity.setContentView(layout);
		WebView web = find(layout, WebView.class).get(0);

		card.release();
		((ViewGroup) layout.getParent()).removeView(layout);
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	// a link that is no web address opens as it is; an address without a scheme opens as http
	@Test
	public void webCardOpensItsLinksAsTheyAre() throws Exception {
		RelativeLayout layout = show(new WebCardView.WebCardFactory(),
				profile("SPLASH_WEBVIEW", "\"TAG\":{\"type\":\"text\",\"html\":\"<b>ad</b>\"}"));
		WebView web = find(layout, WebView.class).get(0);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// getNextStartedActivity pops the started intent, so each assertion sees its own link.
		client.shouldOverrideUrlLoading(web, "market://details?id=star");
		assertEquals("market://details?id=star", shadowOf(activity).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "example.com/star");
		assertEquals("http://example.com/star", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
