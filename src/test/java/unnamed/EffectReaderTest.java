package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class EffectReaderTest {

	// every effect type in the layout its reader takes; the next effect starts where the last one ended
	@Test
	public void eachEffectTypeReadsItsOwnLayout() throws Exception {
		// Answers only getResourceAsStream, from the test classpath. Any other call gives null,
		// which throws if that method returns a primitive.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> method.getName().equals("getResourceAsStream")
						? getClass().getResourceAsStream((String) args[0]) : null));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0); out.writeUTF("2"); out.writeShort(1); out.writeShort(2); out.writeByte(0);
		out.writeByte(1); out.writeByte(1); out.writeUTF("a");
		out.writeByte(2); out.writeByte(-1); out.writeByte(0); out.writeShort(2);
		out.writeShort(1); out.writeUTF("yes"); out.writeShort(-1); out.writeByte(4); out.writeByte(0); out.writeShort(0); out.writeBoolean(true);
		out.writeShort(0); out.writeUTF("no"); out.writeShort(-1);
		out.writeShort(2); out.writeByte(2); out.writeUTF("a");
		out.writeByte(3); out.writeShort(0); out.writeShort(1);
		out.writeByte(4); out.writeByte(1); out.writeShort(0); out.writeBoolean(true);
		out.writeByte(6); out.writeShort(-2); out.writeByte(0); out.writeShort(64); out.writeShort(5);
		out.writeByte(0); out.writeByte(6);
		out.writeByte(1); out.writeByte(3); out.writeShort(32);
		out.writeByte(2); out.writeShort(112); out.writeShort(168); out.writeByte(0);
		out.writeByte(3); out.writeShort(100);
		out.writeByte(4); out.writeByte(1); out.writeByte(2); out.writeBoolean(true);
		out.writeByte(7); out.writeShort(0); out.writeBoolean(false); out.writeShort(0); out.writeShort(0); out.writeShort(0); out.writeShort(0);
		out.writeUTF("man"); out.writeUTF("npc"); out.writeByte(0); out.writeShort(1);
		out.writeByte(8); out.writeByte(0);
		out.writeByte(9); out.writeShort(500);
		out.writeByte(10); out.writeShort(0); out.writeByte(1);
		out.writeByte(11); out.writeUTF("tower");
		out.writeByte(12); out.writeUTF("town.mid");
		out.writeByte(13); out.writeShort(1); out.writeByte(20); out.writeShort(0); out.writeShort(3);
		out.writeByte(14); out.writeUTF("town.mid");
		out.writeByte(15); out.writeShort(2); out.writeShort(4);
		out.writeByte(16); out.writeShort(1); out.writeShort(0); out.writeShort(0);
		out.writeByte(17); out.writeShort(1);
		out.writeByte(18); out.writeByte(1); out.writeByte(0); out.writeInt(10);
		out.writeByte(19);
		out.writeByte(20); out.writeShort(1); out.writeShort(7);
		out.writeByte(21);
		out.writeByte(22); out.writeBoolean(true);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Class[] types = { SceneChangeEvent.class, TextEffect.class, SelectMenu.class, ItemEffect.class, FlagSetter.class,
				EventSequence.class, AnimationEffect.class, StateEffect.class, DelayAction.class, MoveCameraAction.class,
				SetNameEvent.class, MusicPlayEffect.class, SkippableEffect.class, SoundEffect.class, ScreenShakeEffect.class,
				SpawnListAction.class, CallEventEffect.class, CounterModifier.class, AutoSaveEvent.class, ValueEffect.class,
				StopGameAction.class, HideMapEvent.class };
		for (int i = 0; i < types.length; i++) {
			// Each reader must take exactly its own bytes, or the next type byte is read from the
			// wrong place.
			assertEquals(types[i], Effect.read(in).getClass());
		}
		// Nothing left over, so the last reader ended exactly at the end.
		assertEquals(0, in.available());
	}

	@Test
	public void setAndItemEffectsChangeTheSavesVariablesAndTheCounterTheKindNames() throws Exception {
		GameState state = new GameState();
		state.variables = new short[2];
		state.countB = 5;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The order matters: 20 sets variable 1 to 7, then 3 adds -2 to make 5. Type 18 with kind
		// 1 adds 10 to countB, so 5 becomes 15, and countA stays 0.
		out.writeByte(20); out.writeShort(1); out.writeShort(7);
		out.writeByte(3); out.writeShort(1); out.writeShort(-2);
		out.writeByte(18); out.writeByte(1); out.writeByte(0); out.writeInt(10);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (int i = 0; i < 3; i++) {
			Effect.read(in).apply(state, null);
		}
		assertEquals(5, state.variables[1]);
		assertEquals(15, state.countB);
		assertEquals(0, state.countA);
	}

	// a stored number in a dialog: its first digit at x, the next ones 16 px apart, a minus sign before them
	@Test
	public void aStoredNumberStartsAtItsPlaceWhateverItsValue() {
		final StringBuffer drawn = new StringBuffer();
		// Only drawChar is overridden, so drawNumber must draw through it alone.
		Graphics graphics = new Graphics() {
			public void drawChar(char c, int x, int y, int anchor) {
				drawn.append(c).append('@').append(x).append(' ');
			}
		};
		GraphicsUtil.drawNumber(graphics, 120, 32, 0);
		GraphicsUtil.drawNumber(graphics, 0, 32, 0);
		GraphicsUtil.drawNumber(graphics, -12, 32, 0);
		// Digits are drawn from the last one back. 120 puts 1 at 32, 2 at 48 and 0 at 64; -12 puts
		// its minus at 16, left of x.
		assertEquals("0@64 2@48 1@32 0@32 2@48 1@32 -@16 ", drawn.toString());
	}
}
