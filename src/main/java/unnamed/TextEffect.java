package unnamed;

import java.io.DataInputStream;

// Shows a dialog: /file/speak/<id>.bin, section <section>
public final class TextEffect extends Effect {
	/**
	 * A signed byte, so file names range from -128.bin to 127.bin.
	 */
	private byte resourceId;
	private String resourcePath;

	public TextEffect(DataInputStream dis) {
		try {
			this.resourceId = dis.readByte();
			this.resourcePath = dis.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks while the dialog runs. A missing file shows nothing.
	 */
	@Override
	public final void apply(GameState state, EventArea area) {
		SpeakScreen screen = SpeakScreen.load(this.resourcePath, this.resourceId + ".bin");
		if (screen != null) {
			screen.show(state);
		}
	}
}
