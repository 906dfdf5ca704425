/*
 * Wraps one MIDP media player for a single sound file named at construction. playLooped picks a
 * content type from the file extension, replaces any earlier player with a new prefetched one and
 * sets its loop count and volume without starting it. play must be called afterwards to hear it.
 * The volume is static, so one setting applies to every instance and is reused by the next load.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

public final class MusicPlayer implements PlayerListener {
	public static int volume = 60;
	private static boolean wavEnabled = true;

	public String fileName;
	private Player player;

	public MusicPlayer(final String file) {
		this.fileName = file;
	}

	public final void play() {
		try {
			if (this.player != null) {
				this.player.start();
			}
		} catch (MediaException ex) {
            ex.printStackTrace();
        }
	}

	public final void playLooped(final int loops) {
		int targetVolume = MusicPlayer.volume;
		String mimeType;
		
		// Takes everything after the first dot, so "bgm.mid" gives "mid" and "a.b.wav" gives
		// "b.wav", which still ends with "wav".
		final String ext = this.fileName.substring(this.fileName.indexOf(".") + 1, this.fileName.length());
		if (ext.endsWith("mid")) {
			mimeType = "audio/midi";
		} else if (ext.endsWith("wav")) {
			mimeType = "audio/x-wav";
			// Wave files play 20 louder unless muted, so a volume of 60 becomes 80.
			if (targetVolume != 0) {
				targetVolume += 20;
			}
			// When wave playback is off, this returns before any stream is opened or the old
			// player is released.
			if (!MusicPlayer.wavEnabled) {
				return;
			}
		} else if (ext.endsWith("mp3")) {
			mimeType = "audio/mpeg";
		} else if (ext.endsWith("amr")) {
			mimeType = "audio/amr";
		} else {
			// A null type leaves Manager.createPlayer to work out the format from the data.
			mimeType = null;
		}
		
		final InputStream stream = MIDletBridge.getResourceAsStream(this.getClass(), this.fileName);
		try {
			if (stream != null) {
				// The old player is closed only once the new resource is found, so a missing file
				// keeps the previous player.
				this.release();
				this.player = Manager.createPlayer(stream, mimeType);
				this.player.realize();
				this.player.prefetch();
				this.player.setLoopCount(loops);
				// Only single plays register the listener, which closes the player when it reaches
				// the end.
				if (loops == 1) {
					this.player.addPlayerListener(this);
				}
				((VolumeControl) this.player.getControl("VolumeControl")).setLevel(targetVolume);
				stream.close();
			} else {
				System.out.println("no find/music/" + this.fileName);
			}
		} catch (Exception ex) {
			System.out.println(this.fileName + "error");
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	public final void stop() {
		try {
			 if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
			 }
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	public final void setVolume(final int lvl) {
		try {
			MusicPlayer.volume = lvl;
			// The level is stored even without a usable player, so the next playLooped picks it
			// up.
			if (this.player != null && (this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED)) {
				((VolumeControl) this.player.getControl("VolumeControl")).setLevel(MusicPlayer.volume);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void release() {
		try {
			if (this.player != null) {
				if (this.player.getState() == Player.STARTED) {
					this.player.stop();
				}
				this.player.close();
				this.player = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void playerUpdate(final Player player, final String event, final Object data) {
		if (PlayerListener.END_OF_MEDIA.equals(event)) {
			player.close();
		}
	}
}
