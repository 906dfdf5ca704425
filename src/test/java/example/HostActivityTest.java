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
import com.torrobex.sdk.model.ADProfile.ADFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// Each run keeps in the stand-in the stream, content and banner format of one kind (banners only have IMAGE,
// ANIMATION and VIDEO_SYNCHCARD; for the other kinds the banner shows the group's first ad)
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable", qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostActivityTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> kinds() {
		List<Object[]> kinds = new ArrayList<Object[]>();
		for (ADFormat format : ADFormat.values()) {
			if (format.name().startsWith("STREAM_")) {
				kinds.add(new Object[] { format.name().substring("STREAM_".length()) });
			}
		}
		return kinds;
	}

	private final String kind;

	public HostActivityTest(String kind) {
		this.kind = kind;
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	static ActivityController<HostActivity> open(String formats) throws Exception {
		StandIn.server().setFormats(formats);
		// the app's launcher starts the SDK and loads its ads before the host activity opens
		assertTrue(StandIn.startAndLoad(RuntimeEnvironment.getApplication()));
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup().visible();
		HostActivity host = controller.get();
		assertTrue(StandIn.await(() -> host.banner.getChildCount() > 0 && host.stream.isAd(host.rows.indexOf("ad"))
				&& host.content.requestAD(0) != null && host.content.requestAD(0).getParent() == host.contentPager));
		return controller;
	}

	// a card's image view has a plain colour till its image is decoded (on the SDK's thread)
	private static boolean loaded(View view) {
		boolean loaded = !(view instanceof ImageView && view.getBackground() instanceof ColorDrawable);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			loaded &= loaded(((ViewGroup) view).getChildAt(i));
		}
		return loaded;
	}

	private static void png(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void theHostShowsTheBannerStreamAndContentCards() throws Exception {
		HostActivity host = open("STREAM_" + kind + ",CONTENT_" + kind + ",BANNER_" + kind).get();
		int ad = host.rows.indexOf("ad");
		host.listView.setSelection(ad);
		assertTrue(StandIn.await(() -> host.listView.getFirstVisiblePosition() == ad));
		View row = host.listView.getChildAt(0);
		View page = host.content.requestAD(0);
		assertTrue(((ViewGroup) row).getChildCount() > 0 && ((ViewGroup) page).getChildCount() > 0);
		assertTrue(StandIn.await(() -> loaded(row) && loaded(page) && loaded(host.banner)));

		if (kind.equals("IMAGE")) {
			png(host.getWindow().getDecorView(), "example");
		}
		png(row, "example-STREAM_" + kind);
		png(page, "example-CONTENT_" + kind);
		if (kind.matches("IMAGE|ANIMATION|VIDEO_SYNCHCARD")) {
			png(host.banner, "example-BANNER_" + kind);
		}
	}
}
