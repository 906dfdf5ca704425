package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.pelbelix.android.MidpTestRunner;
import org.pelbelix.android.MicroEmulator;
import org.pelbelix.android.device.AndroidDevice;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.view.View;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathFindingTest {

	// the first scene's map: a wall at (96,176) and (96,192) stands between the start and the goal
	@Test
	public void aScriptedMoveWalksRoundTheWallWithTheFewestSteps() throws Exception {
		// the port's device and resources, without starting the game
		MicroEmulator emulator = Robolectric.buildActivity(MicroEmulator.class).get();
		// The activity is built but not created, so the device and the bridge are set by hand
		// before loadScene reads the resources.
		DeviceFactory.setDevice(new AndroidDevice(new View(emulator)));
		MIDletBridge.setMicroEmulator(emulator);
		// Any media player the scene opens reports 5000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		GameState state = new GameState();
		state.collision = 1;
		state.loadScene("1", new DataInputStream(getClass().getResourceAsStream("/file/scene/1")));
		// A wall cell has no node.
		assertNull(state.nodeAt(96, 176));
		// Coordinates are pixels on a 16 px grid. The path lists both ends: five nodes, up twice
		// and then right twice.
		Vector path = state.findPath(state.nodeAt(80, 192), state.nodeAt(112, 160));
		int[][] steps = { { 80, 192 }, { 80, 176 }, { 80, 160 }, { 96, 160 }, { 112, 160 } };
		assertEquals(steps.length, path.size());
		for (int i = 0; i < steps.length; i++) {
			assertEquals(steps[i][0], ((GridNode) path.elementAt(i)).col);
			assertEquals(steps[i][1], ((GridNode) path.elementAt(i)).row);
		}
		// A goal on the wall has no node, and the result is an empty path, not null.
		assertEquals(0, state.findPath(state.nodeAt(80, 192), state.nodeAt(96, 192)).size());
	}

	@Test
	public void theOpenListKeepsTheCheapestNodeFirst() {
		NodeQueue open = new NodeQueue();
		int[] costs = { 5, 1, 3 };
		for (int i = 0; i < costs.length; i++) {
			GridNode node = new GridNode(null, (short) 0, (short) 0);
			node.costFromStart = costs[i];
			// Added with costs 5, 1 and 3, which must come out as 1, 3, 5.
			open.addSorted(node);
		}
		assertEquals(1, ((PathNode) open.elementAt(0)).getCost());
		assertEquals(5, ((PathNode) open.elementAt(2)).getCost());
	}
}
