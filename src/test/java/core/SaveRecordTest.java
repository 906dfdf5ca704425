package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameState;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveRecordTest {

	// a save record read back by the continue path holds the same scene, place, flags, variables and counters
	@Test
	public void aSaveRecordRestoresTheSceneAsItWasSaved() throws Exception {
		GameDriver game = new GameDriver();
		// the scene below is made with the canvas and its graphics, so both must exist
		game.waitFor(() -> GameMIDlet.instance != null && MainCanvas.instance != null);
		// 40, 100 and 3 come back as offsetX, offsetY and sequenceIndex, 8 as the flag count and
		// (byte) 1 as collision; scene "2" reads back as 星之塔
		GameState saved = GameState.create(null, "/file/scene/", "2", MainCanvas.instance, MainCanvas.screenGraphics,
				(short) 40, (short) 100, (short) 3, false, 8, 4, (byte) 0, (byte) 1);
		saved.flags[5] = true;
		saved.variables[2] = -7;
		saved.countC = 9;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// the record the continue path reads: the type byte 1, the slot name by writeUTF, then the
		// scene's bytes
		out.writeByte(1);
		out.writeUTF("slot");
		out.write(saved.saveState());
		GameState loaded = new SceneManager(MainCanvas.instance, MainCanvas.screenGraphics, bytes.toByteArray()).scene;
		assertEquals("星之塔", loaded.label);
		assertEquals(40, loaded.player.getSprite().offsetX);
		assertEquals(100, loaded.player.getSprite().offsetY);
		assertEquals(3, loaded.player.getSprite().sequenceIndex);
		assertTrue(loaded.flags[5]);
		assertEquals(8, loaded.flags.length);
		assertEquals(-7, loaded.variables[2]);
		assertEquals(9, loaded.countC);
		assertEquals(1, loaded.collision);
	}
}
