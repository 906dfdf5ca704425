package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

// the port's Manager: plays through android.media.MediaPlayer in place of microemu-midp's javax.sound one.
// The player comes through the context class loader, the app's one, as a javax.* class may be loaded by another.
public final class Manager {

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		Player player;
		try {
			player = (Player) Class.forName("org.pelbelix.media.AndroidPlayer", true,
					Thread.currentThread().getContextClassLoader())
					.getConstructor(new Class[] { InputStream.class, String.class })
					.newInstance(new Object[] { stream, type });
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
		MIDletBridge.addMediaPlayer(player);
		return player;
	}
}
