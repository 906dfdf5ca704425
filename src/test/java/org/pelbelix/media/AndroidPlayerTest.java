package org.pelbelix.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MicroEmulatorService;
import org.pelbelix.media.control.AndroidVolumeControl;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

@RunWith(MidpTestRunner.class)
public class AndroidPlayerTest {
	private AudioManager audioManager;

	@Before
	public void setUp() {
		MicroEmulatorService.context = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager) MicroEmulatorService.context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private Player player() throws Exception {
		return Manager.createPlayer(new ByteArrayInputStream(new byte[] { 'M', 'T', 'h', 'd' }), "audio/midi");
	}

	@Test
	public void aPlayerPlaysItsLoopsThenEndsAndClosesItsMediaPlayer() throws Exception {
		Player player = player();
		player.realize();
		player.prefetch();
		player.setLoopCount(2);
		List<String> events = new ArrayList<String>();
		player.addPlayerListener((p, event, data) -> events.add(event));
		player.start();
		assertEquals(Player.STARTED, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Player.STARTED, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Player.PREFETCHED, player.getState());
		assertEquals("endOfMedia", events.get(0));
		player.close();
		assertEquals(Player.CLOSED, player.getState());
		assertEquals("closed", events.get(1));
	}

	@Test
	public void stopPausesAndCloseFreesTheMediaPlayer() throws Exception {
		Player player = player();
		player.start();
		player.stop();
		assertEquals(Player.PREFETCHED, player.getState());
		ShadowMediaPlayer shadow = shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		player.close();
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
		assertNull(ReflectionHelpers.getField(player, "mediaPlayer"));
	}

	@Test
	public void theVolumeControlMovesTheMusicStreamVolume() throws Exception {
		VolumeControl control = (VolumeControl) player().getControl("VolumeControl");
		assertTrue(control instanceof AndroidVolumeControl);
		control.setLevel(60);
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		control.setLevel(40);
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		control.setLevel(80);
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theVolumeBroadcastsRaiseAndLowerTheVolumeUntilVolumeOff() throws Exception {
		ReflectionHelpers.setStaticField(AndroidVolumeControl.class, "isReceiver", true);
		player().getControl("VolumeControl");
		Context context = MicroEmulatorService.context;
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_DOWN));
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		context.sendBroadcast(new Intent(AndroidVolumeControl.ACTION_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
