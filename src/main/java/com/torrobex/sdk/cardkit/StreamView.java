/*
 * Hosts one expandable card for a stream list and carries the metadata ViewCache uses to find,
 * rank and evict it. bind stores the list index, key, slot, profile and transient properties,
 * stamps the start time and creates the card once through the format's factory. matchesPosition
 * and isInRange compare the bound slot and position for lookups, and getLastStartTime feeds
 * eviction. Card callbacks report impressions, clicks, mute and unmute to the tracker, while
 * logStop, pauseAd and release stop the card.
 */
package com.torrobex.sdk.cardkit;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.expandable.CardFactory;
import com.torrobex.sdk.expandable.CreativeRegistry;
import com.torrobex.sdk.expandable.ExpandableCard;
import com.torrobex.sdk.util.Logger;

public class StreamView extends RelativeLayout {
	private String key = null;
	private String slotId = null;
	/**
	 * Set when bound and moved forward by refreshTimestamp; the pool evicts the view with the
	 * smallest value.
	 */
	private long lastStartTime = 0;
	private int index = 0;
	private ADProfile profile = null;
	private StreamHelper.TransientProperties properties = null;
	
	private Activity activity = null;
	private ExpandableCard streamAd = null;
	
	private CardFactory.CardEventAdapter adListener = new CardFactory.CardEventAdapter() {
        public void onStart() {
        	reportEvent(EventType.IMPRESSION);
        }
        
        public void onStop() {
        }
        
        public void onClick() {
        	reportEvent(EventType.CLICK);
        }
        
        public void onMute() {
        	reportEvent(EventType.MUTE);
        }
        
        public void onUnmute() {
        	reportEvent(EventType.UNMUTE);
        }
        
        public void onReplay() {
        }
	};
	
	public StreamView(Context context) {
		super(context);
		// The cast fails unless the context is an Activity.
		activity = (Activity) context;
	}
	
	public void logStop() {
		if (streamAd != null) {
			// The debug line is written only when tryStop returns true and the build is a
			// development build.
			boolean result = streamAd.tryStop();
			if (result && SdkConfig.isDevelopment) {
				Logger.debug(String.format("StreamView Stop[%d][p_%d]", 
						profile.getAdId(), properties.getPosition()));
			}
		}
	}
	
	public void start() {
		if (streamAd != null) {
			boolean result = streamAd.tryStart();
			if (result && SdkConfig.isDevelopment) {
				Logger.debug(String.format("StreamView Start[%d][p_%d]", 
						profile.getAdId(), properties.getPosition()));
			}
		}
	}
	
	public void bind(int index, String key, String slotId, ADProfile profile, StreamHelper.TransientProperties properties) {
		// After release clears the activity, bind has no effect, so a released view cannot be
		// bound again.
		if (activity != null) {
			this.index = index;
			this.key = key;
			this.slotId = slotId;
			this.profile = profile;
			this.properties = properties;
			this.lastStartTime = System.currentTimeMillis();
			
			// The card is built only on the first bind; a later bind changes the metadata but not
			// the card.
			if (streamAd == null) {
				CardFactory factory = CreativeRegistry.getFactory(this.profile.getFormat());
				if(factory != null) {		        
					streamAd = (ExpandableCard) factory.createView(activity, SceneType.STREAM, this.profile, adListener);
					streamAd.setIndex(this.index);
					streamAd.setTransientProperties(properties);
					streamAd.attachTo(this);
				}
			}
		}
	}
	
	private void reportEvent(EventType event) {
    	if (profile != null) {
        	EventTracker tracker = EventTracker.getInstance(activity);
        	// The profile is checked for null, but properties must also be bound here, because its
        	// key is read.
        	tracker.trackEvent(profile.getAdId(), this.index, this.key, this.properties.getKey(), "*", event);
		}
	}
	
	public ADProfile getProfile() {
		return profile;
	}
	
	public StreamHelper.TransientProperties getProperties() {
		return properties;
	}
	
	public long getLastStartTime() {
		return lastStartTime;
	}
	
	public void refreshTimestamp() {
		lastStartTime = System.currentTimeMillis();
	}

	public String getSlotId() {
		return slotId;
	}
	
	public boolean matchesPosition(String slotId, int position) {
		// The argument's equals is called, so slotId must not be null, and the view must be bound
		// so that properties exists.
		return (slotId.equals(this.slotId) && 
				position == properties.getPosition());
	}

	public boolean isInRange(String slotId, int min, int max) {
		int position = properties.getPosition();
		// Both ends are inclusive: with min 2 and max 5, positions 2 through 5 match.
		return (slotId.equals(this.slotId) && position >= min && position <= max);
	}
	
	public void pauseAd() {
		if (streamAd != null) {
			// Stops the card like logStop does, but never writes the debug line.
			streamAd.tryStop();
		}
	}
	
	public void release() {
		if (streamAd != null) {
			// release card objects
			streamAd.tryStop();
			streamAd.release();
		}
		if (activity != null) {
			try {
				// An exception here is logged only in development builds, and the activity is
				// still cleared afterwards.
				removeAllViews();
			} catch (Exception e) {
				if (SdkConfig.isDevelopment) {
					Logger.error(e);
				}
			}
			activity = null;
		}
	}
}
