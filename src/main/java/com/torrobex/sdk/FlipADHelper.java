/*
 * Fills ViewPager pages with flip ads from a buffer that holds one profile at a time. requestAD
 * gives the pager an empty FlipView for each page, and loadAD asks AdManager for the next profile,
 * storing it as pendingProfile or retrying after 250 ms on failure. When scrolling settles on a
 * new page, a page that already shows an ad restarts; otherwise consume takes the buffered
 * profile, if it is valid for the app key, and shows it, and every consume with a buffered profile
 * schedules the next load after 500 ms. onStart and onStop resume and pause the playing view and
 * the reload task, and onStop also cancels requests for the current place.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.torrobex.sdk.ads.AdManager;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.cardkit.FlipView;
import com.torrobex.sdk.util.Logger;

public class FlipADHelper implements ViewPager.OnPageChangeListener {
	
	private Activity activity = null;
	private FlipView currentView = null;
	private SparseArray<ADHolder> holders = null;
	private String placement = null;
	/**
	 * Starts at 1 and grows with each profile received; it is the place number sent with each
	 * request.
	 */
	private int loadedCount = 0;
	private AdManager adRequester = null;
	private int currentPosition = -1;
	/**
	 * A single buffered profile; a new onReady overwrites one that was not yet consumed.
	 */
	private ADProfile pendingProfile = null;
	private int selectedPosition = -1;
	private Handler handler = null;

	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			loadAD();			
		}		
	};
	
	class ADHolder {
		public FlipView mView;
		public int mPosition;
		public boolean mReady;
		
		public ADHolder(FlipView v, int position) {
			mView = v;
			mPosition = position;			
			mReady = false;
		}		
	}
	
	public FlipADHelper(Activity activity, String placement) {
		this.activity = activity;
		this.handler = new Handler();
		this.placement = placement;
		
		currentView = null;
		holders = new SparseArray<ADHolder>();
		loadedCount = 1;
		adRequester = EventTracker.getInstance(this.activity).getAdManager();
		pendingProfile = null;
	}
	
	public void destroy() {
		this.activity = null;	
		handler = null;
	}
	
	public void setActive() {
		EventTracker.getInstance(activity).setActivePlacement(placement);		
		loadAD();
	}
	
	private void loadAD() {
		adRequester.requestProfileWithListener(placement, loadedCount, new AdManager.LoadListener(){
				@Override
				public void onReady(ADProfile profile) {
					// Same lock as consume, requestAD and the idle sync, so the count and buffer
					// change together.
					synchronized (FlipADHelper.this) {
						++loadedCount;
						pendingProfile = profile;					
					}
				}
				@Override
				public void onFailed() {
					if (SdkConfig.isDevelopment) {
						Logger.debug(String.format("Failed to request flip ad for placement : %s", placement));
					}
					if (null != handler) {
						// Retries after 250 ms while the helper has not been destroyed.
						handler.postDelayed(refreshTask, 250);
					}					
				}				
			}, null);		
	}
	
	private void closePlacement() {
		adRequester.cancelRequest(placement, loadedCount);
	}
	
	synchronized public FlipView requestAD(int position) {
		FlipView v = null;
		
		try {
			v = new FlipView(activity);		
			// Replaces any holder at this position, so a page requested again gets a new view that
			// is not ready.
			holders.put(position, new ADHolder(v, position));			
		} catch (Exception e) {
			if (SdkConfig.isDevelopment) {
				Logger.error(e);
			}	
			v = null;
		}	
				
		return v;
	}
	
	synchronized public ADProfile consume() {
		ADProfile profile = null;
		
		if (null != pendingProfile) {
			String appKey = EventTracker.getInstance(activity).getDataStore().getAppKey();			
			// A profile not valid for the app key is thrown away; either way a new load is
			// scheduled in 500 ms.
			if (!pendingProfile.isValidFor(appKey)) {
				pendingProfile = null;
				handler.postDelayed(refreshTask, 500);
			} else {
				profile = pendingProfile;			
				pendingProfile = null;			
				handler.postDelayed(refreshTask, 500);
			}			
		}
		
		return profile;
	}
	
	public void onStart() {
		if (null != currentView) {
			currentView.start();
		}		
		
		// Schedules a load only when nothing is buffered; removing the task first leaves at most
		// one copy of it posted.
		if (null == pendingProfile) {		
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 250);
		}
	}
	
	public void onStop() {
		if (null != currentView) {
			currentView.stop();
		}		
		handler.removeCallbacks(refreshTask);
		closePlacement();		
	}

	@Override
	public void onPageScrollStateChanged(int status) {
		if( ViewPager.SCROLL_STATE_IDLE == status ) {	
			synchronized(this) {			
				//do sync		
				if (selectedPosition != currentPosition) {
					Logger.debug(String.format("Perform sync [%d] -> [%d]", currentPosition, selectedPosition));
					
					if (null != currentView ) {
						currentView.stop();
						currentView = null;
					}

					ADHolder holder = holders.get(selectedPosition);
				
					if (null != holder) {
						// A ready page already shows a profile and just restarts.
						if ( holder.mReady ) {							
							holder.mView.start();
							currentView = holder.mView;						
						} else if (!holder.mView.isBusy()) {
							ADProfile profile = consume();						
							if (null != profile) {
								// Nothing can be received between consume and here, so loadedCount
								// - 1 is the place this profile was requested with, e.g. place 3
								// raised loadedCount to 4, and 3 is passed.
								holder.mView.show(profile, loadedCount - 1, placement);
								holder.mView.start();
								currentView = holder.mView;							
								holder.mReady = true;
							} else {							
								// Without a profile the view is neither started nor marked ready,
								// so the next visit tries again.
								holder.mView.show(null, 0, null);
							}						
						}					
					}
					// Updated even when the page has no holder, so the same page is not synced
					// twice.
					currentPosition = selectedPosition;
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		Logger.debug(String.format("onPageSelected [%d]", pos));
		selectedPosition = pos;		
	}
}
