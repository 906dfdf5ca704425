package org.pelbelix.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MicroEmulatorService;
import org.pelbelix.android.SampleMIDlet;
import org.pelbelix.media.control.AndroidVolumeControl;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import unnamed.MusicPlayer;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidPlayerTest {
	private AudioManager audioManager;

	@Before
	public void setUp() {
		// The players reach the AudioManager through this static context.
		MicroEmulatorService.context = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager) MicroEmulatorService.context.getSystemService(Context.AUDIO_SERVICE);
		// A middle stream level, so both raising and lowering show in the asserts.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Every source the shadow opens lasts 1000 ms and prepares without delay; the waits below
		// are counted against that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private Player player() throws Exception {
		// Only a MIDI header; the shadow plays by the given duration, not by the content.
		return Manager.createPlayer(new ByteArrayInputStream(new byte[] { 'M', 'T', 'h', 'd' }), "audio/midi");
	}

	private static Player playerOf(MusicPlayer music) {
		// Reads private fields by name, so renaming player or mediaPlayer breaks these tests.
		return (Player) ReflectionHelpers.getField(music, "player");
	}

	private static ShadowMediaPlayer mediaPlayerOf(Player player) {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));
	}

	@Test
	public void musicPlayedOnceEndsAndFreesItsMediaPlayer() throws Exception {
		SampleMIDlet.startActivity();
		MusicPlayer music = new MusicPlayer("/org/pelbelix/media/sample.mid");
		music.playLooped(1);
		music.play();
		Player player = playerOf(music);
		ShadowMediaPlayer mediaPlayer = mediaPlayerOf(player);
		assertEquals(Player.STARTED, player.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
		// 1100 ms is past the 1000 ms track, so a single play has ended by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(Player.CLOSED, player.getState());
		assertEquals(ShadowMediaPlayer.State.END, mediaPlayer.getState());
	}

	@Test
	public void loopedMusicPlaysOnUntilStoppedAndReleased() throws Exception {
		SampleMIDlet.startActivity();
		MusicPlayer music = new MusicPlayer("/org/pelbelix/media/sample.mid");
		music.playLooped(-1);
		music.play();
		Player player = playerOf(music);
		// 3500 ms covers three and a half plays, and a loop count of -1 keeps it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(Player.STARTED, player.getState());
		music.stop();
		// stop only pauses: the Player drops to PREFETCHED and the MediaPlayer to PAUSED; release
		// closes it.
		assertEquals(Player.PREFETCHED, player.getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayerOf(player).getState());
		music.release();
		assertEquals(Player.CLOSED, player.getState());
	}

	@Test
	public void aPlayerPlaysItsLoopCountThenSendsEndOfMedia() throws Exception {
		Player player = player();
		player.realize();
		player.prefetch();
		// Two 1000 ms plays: the second is still running at 1500 ms and over by 2500 ms. The
		// listener then holds a single endOfMedia for the whole count.
		player.setLoopCount(2);
		List<String> events = new ArrayList<String>();
		player.addPlayerListener((p, event, data) -> events.add(event));
		player.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Player.STARTED, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Player.PREFETCHED, player.getState());
		assertEquals(Arrays.asList("endOfMedia"), events);
	}

	@Test
	public void aMediaTimeSetBeforePrefetchIsWhereItStarts() throws Exception {
		Player player = player();
		player.realize();
		// as on a device, a call the MediaPlayer's state doesn't allow throws
		mediaPlayerOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// Media time is in microseconds: 500000 is half the 1000 ms track.
		player.setMediaTime(500000);
		player.prefetch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500000, player.getMediaTime());
		// After deallocate, a new time must again be kept and applied at the next prefetch.
		player.deallocate();
		player.setMediaTime(300000);
		player.prefetch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300000, player.getMediaTime());
	}

	@Test
	public void theVolumeBarsLevelMovesTheMusicStreamVolume() throws Exception {
		SampleMIDlet.startActivity();
		MusicPlayer music = new MusicPlayer("/org/pelbelix/media/sample.mid");
		// The asserts pin the mapping: level 60 leaves the stream at 5, 40 takes it to 4, and 80
		// brings it back to 5.
		music.setVolume(60);
		music.playLooped(-1);
		assertTrue(playerOf(music).getControl("VolumeControl") instanceof AndroidVolumeControl);
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		music.setVolume(40);
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		music.setVolume(80);
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void muteIsReportedAsSet() throws Exception {
		VolumeControl volume = (VolumeControl) player().getControl("VolumeControl");
		volume.setMute(true);
		assertTrue(volume.isMuted());
		volume.setMute(false);
		assertFalse(volume.isMuted());
	}

	@Test
	public void theVolumeBroadcastsRaiseAndLowerTheVolumeUntilVolumeOff() throws Exception {
		// Forced so that this test's getControl registers the volume receiver in the current
		// context.
		ReflectionHelpers.setStaticField(AndroidVolumeControl.class, "registerPending", true);
		player().getControl("VolumeControl");
		Context context = MicroEmulatorService.context;
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_UP));
		// Broadcasts are delivered only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_DOWN));
		// Two downs from 6 give 4.
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// After VOLUME_OFF an up changes nothing, so the stream stays at 4.
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
