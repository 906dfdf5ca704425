package example;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The stand-in keeps the IMAGE formats of the stream, content and banner groups
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable", qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostActivityTest {

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	// a card's image view has a plain colour till its image is decoded (on the SDK's thread)
	private static boolean loaded(View view) {
		// an ImageView still on its colour background is not loaded; every view below must be
		// loaded too
		boolean loaded = !(view instanceof ImageView && view.getBackground() instanceof ColorDrawable);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			loaded &= loaded(((ViewGroup) view).getChildAt(i));
		}
		return loaded;
	}

	@Test
	public void theHostShowsTheBannerStreamAndContentCards() throws Exception {
		StandIn.server().setFormats("STREAM_IMAGE,CONTENT_IMAGE,BANNER_IMAGE");
		// the app's launcher starts the SDK and loads its ads before the host activity opens
		assertTrue(StandIn.startAndLoad(RuntimeEnvironment.getApplication()));
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
		// the banner has a child, the stream has inserted its "ad" row and the content ad is on
		// the content pager
		assertTrue(StandIn.await(() -> host.banner.getChildCount() > 0 && host.stream.isAd(host.rows.indexOf("ad"))
				&& host.content.requestAD(0) != null && host.content.requestAD(0).getParent() == host.contentPager));
		int ad = host.rows.indexOf("ad");
		// the ad row is scrolled to the top so it is child 0
		host.listView.setSelection(ad);
		assertTrue(StandIn.await(() -> host.listView.getFirstVisiblePosition() == ad));
		View row = host.listView.getChildAt(0);
		View page = host.content.requestAD(0);
		assertTrue(((ViewGroup) row).getChildCount() > 0 && ((ViewGroup) page).getChildCount() > 0);
		assertTrue(StandIn.await(() -> loaded(row) && loaded(page) && loaded(host.banner)));

		View screen = host.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// relative to the working directory; each run overwrites it
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
