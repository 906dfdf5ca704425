package org.pelbelix.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;
import org.pelbelix.android.MicroEmulatorService;
import org.pelbelix.media.control.AndroidVolumeControl;

import android.media.MediaPlayer;

// a J2ME Player over android.media.MediaPlayer, playing a copy of its stream
public class AndroidPlayer implements Player, MediaPlayer.OnCompletionListener {
	private File file;
	private String contentType;
	private MediaPlayer mediaPlayer;
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int loopsLeft;
	// a media time set before the player was prepared, sought once it is
	private long pendingTime;
	private Vector listeners = new Vector();
	private AndroidVolumeControl volumeControl;

	public AndroidPlayer(InputStream stream, String contentType) throws IOException {
		this.contentType = contentType;
		// The whole stream is copied into a cache file that MediaPlayer plays by path. The stream
		// is read to its end but not closed here.
		file = File.createTempFile("player", null, MicroEmulatorService.context.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * States run UNREALIZED, REALIZED, PREFETCHED, STARTED. Each step first calls the one before
	 * it, so start() works from any open state.
	 */
	public synchronized void realize() throws MediaException {
		checkClosed();
		if (state == UNREALIZED) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(file.getPath());
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			mediaPlayer.setOnCompletionListener(this);
			// A loop count of -1 loops forever in MediaPlayer. Finite counts are counted down in
			// onCompletion.
			mediaPlayer.setLooping(loopCount == -1);
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			if (pendingTime > 0) {
				// J2ME media time is in microseconds and MediaPlayer in milliseconds: 2,500,000 µs
				// seeks to 2500 ms.
				mediaPlayer.seekTo((int) (pendingTime / 1000));
				pendingTime = 0;
			}
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			// The loop count restarts on every start.
			loopsLeft = loopCount;
			mediaPlayer.start();
			state = STARTED;
		}
	}

	public synchronized void stop() throws MediaException {
		checkClosed();
		if (state == STARTED) {
			// Pausing keeps the position, so a later start resumes from it.
			mediaPlayer.pause();
			state = PREFETCHED;
		}
	}

	public synchronized void deallocate() {
		checkClosed();
		if (state >= PREFETCHED) {
			// After MediaPlayer.stop it must be prepared again. Dropping to REALIZED makes the
			// next prefetch call prepare().
			mediaPlayer.stop();
			state = REALIZED;
		}
	}

	public synchronized void close() {
		// Closing twice is a no-op. The temp file is deleted and listeners hear CLOSED last.
		if (state == CLOSED) {
			return;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		file.delete();
		state = CLOSED;
		MIDletBridge.removeMediaPlayer(this);
		notifyListeners(PlayerListener.CLOSED, null);
	}

	public synchronized void onCompletion(MediaPlayer mp) {
		// Ignores callbacks from any MediaPlayer other than the current one.
		if (mp != mediaPlayer) {
			return;
		}
		// With a loop count of 3: after the first end loopsLeft is 2 and it replays, after the
		// second 1 and it replays, after the third 0 and END_OF_MEDIA is sent.
		if (--loopsLeft > 0) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			return;
		}
		state = PREFETCHED;
		notifyListeners(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
	}

	private void notifyListeners(String event, Object data) {
		// Callers hold this player's lock, so listeners run while it is held.
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	private void checkClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	/**
	 * While REALIZED the time is stored and sought at prefetch. The requested time is returned,
	 * not the position reached.
	 */
	public synchronized long setMediaTime(long now) throws MediaException {
		checkClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		if (state == REALIZED) {
			pendingTime = now;
			return now;
		}
		mediaPlayer.seekTo((int) (now / 1000));
		return now;
	}

	public synchronized long getMediaTime() {
		checkClosed();
		// Milliseconds to microseconds; 1000L keeps the product in long arithmetic.
		return mediaPlayer == null ? TIME_UNKNOWN : mediaPlayer.getCurrentPosition() * 1000L;
	}

	public synchronized long getDuration() {
		checkClosed();
		return state < PREFETCHED ? TIME_UNKNOWN : mediaPlayer.getDuration() * 1000L;
	}

	public int getState() {
		return state;
	}

	public String getContentType() {
		checkClosed();
		return contentType;
	}

	public synchronized void setLoopCount(int count) {
		checkClosed();
		if (state == STARTED) {
			throw new IllegalStateException("started");
		}
		// 0 is rejected, and -1 means loop forever.
		if (count == 0) {
			throw new IllegalArgumentException("0");
		}
		loopCount = count;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(count == -1);
		}
	}

	public void addPlayerListener(PlayerListener playerListener) {
		checkClosed();
		listeners.addElement(playerListener);
	}

	public void removePlayerListener(PlayerListener playerListener) {
		checkClosed();
		listeners.removeElement(playerListener);
	}

	public Control[] getControls() {
		return new Control[] { getControl("VolumeControl") };
	}

	public synchronized Control getControl(String controlType) {
		checkClosed();
		// Matches by suffix, so both the short and the package-qualified name of VolumeControl are
		// accepted.
		if (!controlType.endsWith("VolumeControl")) {
			return null;
		}
		if (volumeControl == null) {
			volumeControl = new AndroidVolumeControl();
		}
		return volumeControl;
	}
}
