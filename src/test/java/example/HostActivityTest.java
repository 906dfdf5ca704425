package example;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torrobex.sdk.expandable")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostActivityTest {

	@Test
	public void theHostPlacesTheBannerAndTheStreamAd() throws Exception {
		StandIn.server();
		// the app's launcher starts the SDK and loads its ads before the host activity opens
		assertTrue(StandIn.startAndLoad(RuntimeEnvironment.getApplication()));
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
		assertTrue(StandIn.await(() -> host.banner.getChildCount() > 0 && host.stream.isAd(host.rows.indexOf("ad"))));

		View root = host.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		I2WAPI.cleanUp(null);
	}
}
