/*
 * Flip page that shows one ad card, or a cover image when no profile is given. The constructor
 * loads the screen layout, resources and device id, and show then builds a fixed-size body with
 * margins from the screen layout. In that body it places either the cover or a card made by the
 * format's factory, each with a mask image laid over it. Card callbacks go to reportEvent, which
 * tags events with the page position, slot and a per-show session id. start and stop pass through
 * to the card only after a profile has been shown.
 */
package com.torrobex.sdk.cardkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.layout.ScreenLayout.Ratio;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.expandable.AdCard;
import com.torrobex.sdk.expandable.CardFactory;
import com.torrobex.sdk.expandable.CreativeRegistry;
import com.torrobex.sdk.util.DeviceInfo;

/**
 * Flip page that shows an ad card, or a cover image when no ad is given.
 * 
 */
public class FlipView extends LinearLayout {
	/**
	 * The context passed to the constructor is cast to this, so it must be an Activity.
	 */
	protected Activity activity = null;
	protected ADProfile profile = null;
	protected String sessionId = null;
	protected String slotId = null;
	protected Handler handler = null;
	protected ResourceLoader resources = null;
	protected ScreenLayout config = null;
	protected String deviceId = null;
	/**
	 * Holds RATIO_178 until initialize replaces it with the screen layout's ratio.
	 */
	protected Ratio ratio = Ratio.RATIO_178;
	protected AdCard adView = null;
	private int position = 0;
	
	/**
	 * This field is private and only ever set to true, so each FlipView accepts one show call and
	 * rejects the rest.
	 */
	private boolean busy = false;
	
	public FlipView(Context context) {
		super(context);
		
		activity = (Activity) context;
		
		// initialize is protected and runs inside the constructor, so an override runs before the
		// subclass's own field initializers.
		initialize();
	}
	
	protected void initialize() {
		handler = new Handler();
		config = ScreenLayout.getInstance(activity);
		resources = ResourceLoader.getInstance(activity);
		deviceId = DeviceInfo.getDeviceId(activity);
		ratio = config.getRatio();
		
		setBackgroundColor(Color.BLACK);
	}
    
	private void addMask(RelativeLayout parent) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	ImageView mask = new ImageView(activity);
		// The mask fills its parent and is added after the content, so it draws above the cover or
		// card.
		mask.setImageDrawable(resources.getDrawable("bg_mask.9.png"));
		mask.setScaleType(ImageView.ScaleType.FIT_XY);
		mask.setLayoutParams(layoutParams);
		
		parent.addView(mask);
	}
	
	private void addAdView(RelativeLayout parent) {
		CardFactory factory = CreativeRegistry.getFactory(profile.getFormat());
    	
		// If no factory is registered for the format, the page shows only the mask and adView
		// stays null.
		if (factory != null) {
			adView = factory.createView(activity, SceneType.VIEW, profile, 
					new CardFactory.CardEventAdapter() {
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
	        	
	        	// Unlike the stream views, this page reports replays as well.
	        	public void onReplay() {
	        		reportEvent(EventType.REPLAY);
	        	}
	        }); 
	        // The page order from show is passed to the card before the card is attached.
	        adView.setIndex(position);
	        adView.attachTo(parent);
		}
	}
	
	public synchronized boolean isBusy() {
		return busy;
	}
	
	/**
	 * show is synchronized with isBusy, so two threads cannot both get true for the same page.
	 */
	public synchronized boolean show(ADProfile profile, int order, String slotId) {
		boolean accepted = !busy;
		
		if (accepted) {
			busy = true;
			
			this.position = order;
			
			// A null profile leaves profile, slotId and sessionId unset, so reportEvent and start
			// never act for a cover page.
			if (profile == null) {
				LayoutParams layoutParams = new LayoutParams(
			    		config.getSize(Dimension.FLIP_BODY_WIDTH),
			    		config.getSize(Dimension.FLIP_BODY_HEIGHT));
			    layoutParams.topMargin = 
			    		config.getSize(Dimension.FLIP_VERTICAL_MARGIN);
			    layoutParams.bottomMargin = 
			    		config.getSize(Dimension.FLIP_VERTICAL_MARGIN);
			    layoutParams.leftMargin = 
			    		config.getSize(Dimension.FLIP_SIDE_MARGIN);
			    layoutParams.rightMargin = 
			    		config.getSize(Dimension.FLIP_SIDE_MARGIN);
			    
			    RelativeLayout shadowSizedForm = new RelativeLayout(activity);
			    shadowSizedForm.setLayoutParams(layoutParams);
			    
			    LayoutParams params = new LayoutParams(
			    		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			    ImageView shadowCover = new ImageView(activity);
			    shadowCover.setLayoutParams(params);
			    shadowCover.setBackgroundDrawable(
			    		resources.getDrawable("apple_daily_cover.jpg"));
			    shadowSizedForm.addView(shadowCover);
			    
			    addMask(shadowSizedForm);
			    
			    addView(shadowSizedForm);
			} else {
				this.profile = profile;
				this.slotId = slotId;
				// The session id is the show time in milliseconds, as text, and is sent with every
				// event from this page.
				this.sessionId = String.valueOf(System.currentTimeMillis());
				
				LayoutParams layoutParams = new LayoutParams(
			    		config.getSize(Dimension.FLIP_BODY_WIDTH),
			    		config.getSize(Dimension.FLIP_BODY_HEIGHT));
			    layoutParams.topMargin = 
			    		config.getSize(Dimension.FLIP_VERTICAL_MARGIN);
			    layoutParams.bottomMargin = 
			    		config.getSize(Dimension.FLIP_VERTICAL_MARGIN);
			    layoutParams.leftMargin = 
			    		config.getSize(Dimension.FLIP_SIDE_MARGIN);
			    layoutParams.rightMargin = 
			    		config.getSize(Dimension.FLIP_SIDE_MARGIN);
			    
			    RelativeLayout adViewSizedForm = new RelativeLayout(activity);
			    adViewSizedForm.setLayoutParams(layoutParams);
			    
			    // The card is added before the mask so the mask stays on top.
			    addAdView(adViewSizedForm);
			    addMask(adViewSizedForm);
			    
			    addView(adViewSizedForm);
			}
			
		    invalidate();
		}
		
		return accepted;
	}
	
	private void reportEvent(EventType event) {
		if (profile != null) {
			EventTracker tracker = EventTracker.getInstance(activity);
			tracker.trackEvent(profile.getAdId(), 
					position, 
					slotId, sessionId, "*", 
					event);
		}
	}
	
	public void start() {
		// Each reference is checked, so calling start before show, on a cover page, or for a
		// format with no factory does nothing.
		if (activity != null) {
    		if (profile != null) {
    			if (adView != null) {
    				adView.tryStart();
    			}
    		}
    	}
	}
	
	public void stop() {
		if (activity != null) {
    		if (profile != null) {
    			if (adView != null) {
    				adView.tryStop();
    			}
    		}
    	}
	}
}
