package org.pelbelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelbelix.android.SampleMIDlet.waitFor;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.view.View;
import auer.view.Config;
import core.GameMIDlet;
import core.MainCanvas;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicroEmulatorTest {

	@Test
	public void theActivityStartsTheMIDletNamedByClassNameAndShowsItsScreen() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		waitFor(() -> GameMIDlet.instance.display.getCurrent() instanceof MainCanvas);
		View screen = SampleMIDlet.screen(activity);
		// any colour but opaque white at the centre means the canvas drew
		waitFor(() -> SampleMIDlet.draw(screen).getPixel(screen.getWidth() / 2, screen.getHeight() / 2) != 0xffffffff);
	}

	@Test
	public void theMIDletsCanvasIsScaledIntoTheGameScreen() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet.start(activity);
		View screen = SampleMIDlet.screen(activity);
		// the game view is centred: half of the spare width and height on each side
		int left = (int) ((screen.getWidth() - Config.viewWidth) / 2);
		int top = (int) ((screen.getHeight() - Config.viewHeight) / 2);
		waitFor(() -> SampleMIDlet.draw(screen).getPixel(left + 5, top + 5) == 0xffff0000);
		Bitmap shot = SampleMIDlet.draw(screen);
		// the point (110, 110) in game coordinates, scaled by Config's factors onto the screen
		assertEquals(0xff0000ff, shot.getPixel(left + (int) (110 * Config.scaleX), top + (int) (110 * Config.scaleY)));
	}

	@Test
	public void aTapOnTheScreenIsAPointerReleaseInGameCoordinates() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		SampleMIDlet.tap(activity, 200, 310);
		// the canvas gets the pointer at the same (200, 310) the tap was given
		waitFor(() -> midlet.canvas.pointerX == 200 && midlet.canvas.pointerY == 310);
	}

	@Test
	public void recordStoresStayInTheAppsFilesAcrossStarts() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		RecordStore store = RecordStore.openRecordStore("sample", true);
		store.addRecord(new byte[] { 7 }, 0, 1);
		store.closeRecordStore();
		// the store named "sample" is the file sample.rs in the app's files
		assertTrue(new File(activity.getFilesDir(), "sample.rs").exists());
		SampleMIDlet.startActivity();
		// MIDP numbers records from 1, so record 1 is the one added before the second start
		assertEquals(7, RecordStore.openRecordStore("sample", false).getRecord(1)[0]);
	}
}
