/*
 * Bridges the MIDP VolumeControl interface to the Android music stream, keeping a local level in
 * device steps and reporting it as a 0 to 100 percentage. Mute is mapped onto the ringer mode
 * rather than onto the stream. A single broadcast receiver, registered by the first instance,
 * moves the stream one step on the custom up and down actions and unregisters itself on the off
 * action.
 */
package org.pelbelix.media.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import javax.microedition.media.control.VolumeControl;

import org.pelbelix.android.MicroEmulatorService;

public class AndroidVolumeControl implements VolumeControl {
    public final static String ACTION_VOLUME_UP   = "com.fenvinix.VOLUME_UP";
    public final static String ACTION_VOLUME_DOWN = "com.fenvinix.VOLUME_DOWN";
    public final static String ACTION_VOLUME_OFF  = "com.fenvinix.VOLUME_OFF";
	
    /**
     * Static so that only the first constructor registers the receiver; it is never set back to
     * true, so after the off action unregisters it no later instance registers again.
     */
    private static boolean registerPending = true;
    /**
     * Read during field initialisation, so the service context must already be set before any
     * instance is built.
     */
    private Context context = MicroEmulatorService.context;
    private AudioManager audioManager;
    private int maxVolume;
    private int level;
    private int lastRequested = 0;
    private boolean mute;
    
    public AndroidVolumeControl() {
    	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    	if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
    		mute =  false;
    	else
    		mute = true;
    	
    	// the receiver is registered only once for all instances
    	if (AndroidVolumeControl.registerPending) {
    		IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction(AndroidVolumeControl.ACTION_VOLUME_DOWN);
    		intentFilter.addAction(AndroidVolumeControl.ACTION_VOLUME_UP);
    		intentFilter.addAction(AndroidVolumeControl.ACTION_VOLUME_OFF);
    		context.registerReceiver(broadcastReceiver, intentFilter);
    		registerPending = false;
    	}
    }
    
	@Override
	public int getLevel() {
        // Integer percent of the stream maximum: level 7 of a maximum of 15 gives 700 / 15 = 46.
        return level*100/maxVolume;
	}

	@Override
	public boolean isMuted() {
		return mute;
	}

	@Override
	public int setLevel(int requested) {
		// The first request only records a baseline; the stream is left unchanged.
		if (lastRequested == 0) {
			lastRequested = requested;
			return level*100/maxVolume;
		}
		// Only the direction of change counts: any increase or decrease moves the level by one
		// device step, so a request going from 20 to 80 raises it by one.
		if (lastRequested > requested) { 
			level--;
		}
		else if (lastRequested < requested) {
			level++;
		}
		if (level > maxVolume)
			level = maxVolume;
		else if (level < 0)
			level = 0;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		lastRequested = requested;
		return level*100/maxVolume;
	}

	public void setLocalLevel(int level) {
		if (level > maxVolume)
			this.level = maxVolume;
		else if (level < 0)
			this.level = 0;
		else
			this.level = level;
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.level, 0);
	}
	
	@Override
	public void setMute(boolean mute) {
		this.mute = mute;
		if (mute)
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		else
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_VOLUME_UP)) {
				// Starts from the live stream volume rather than the cached level, so changes made
				// elsewhere are kept; setLocalLevel clamps the result to 0..maxVolume.
				int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				level++;
				setLocalLevel(level);
			}
			else if (intent.getAction().equals(ACTION_VOLUME_DOWN)) {
				int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				level--;
				setLocalLevel(level);
			}
			else if (intent.getAction().equals(ACTION_VOLUME_OFF)) {
				context.unregisterReceiver(broadcastReceiver);
			}
		}
	};
}
