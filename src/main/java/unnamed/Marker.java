package unnamed;

import java.io.DataInputStream;

// Sets the sprite's sequence
public final class Marker extends Action {
	public byte sequence;

	public Marker(final DataInputStream dis) {
		try {
			this.sequence = dis.readByte();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
