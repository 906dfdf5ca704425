/*
 * Pools ad views for a scrolling stream and tracks which stream helper is current. getAdView
 * reuses a pooled view that matches the slot and position, or builds a new one and adds it to the
 * primary or secondary pool by ad format, evicting the least recently started view when the pool
 * is full. The lookup, pause and stop methods act on both pools. setActiveHelper pauses every
 * pooled card when the current key changes. release stops, frees and clears every view, then
 * resets each helper still alive.
 */
package com.torrobex.sdk.cache;

import android.app.Activity;
import android.support.v4.view.ViewCompat;

import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.cardkit.StreamView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache for stream views and corresponding helpers. 
 * 
 */
public class ViewCache {
	/**
	 * Key of the helper last passed to setActiveHelper; it is null before that call and after
	 * release.
	 */
	private String activeKey = null; // current stream key
	
	/**
	 * Each pool holds at most 4 views; only getAdView picks between them, while lookups and stop
	 * calls go to both.
	 */
	private ViewPool primaryPool = null;
	private ViewPool secondaryPool = null;
	
	/**
	 * Weak references keep the cache from holding helpers alive; a helper registered with a key
	 * already present replaces the earlier entry.
	 */
	private Map<String, WeakReference<StreamHelper>> helperRefs = null;

	public ViewCache() {
		primaryPool = new ViewPool(4);
		secondaryPool = new ViewPool(4);
		helperRefs = new HashMap<String, WeakReference<StreamHelper>>();
	}
	
	public void addHelper(StreamHelper helper) { 
		helperRefs.put(helper.getKey(), 
				new WeakReference<StreamHelper>(helper));
	}
	
	/**
	 * Pauses every pooled view whose ad differs from the ad of the given view.
	 * 
	 * @param streamView
	 */
	public void releaseOthers(StreamView streamView) {
		// A null view maps to ad id -1 in releaseExcept, which is how setActiveHelper pauses
		// nearly every pooled card.
		primaryPool.releaseExcept(streamView);
		secondaryPool.releaseExcept(streamView);
	}
	
	/**
	 * Check whether the page exists in the pool.
	 * 
	 * @param slotId
	 * @return -2 if a view is pooled for the slot and position, otherwise -1
	 */
	public int getItemViewType(String slotId, int position) {
		// The secondary pool is checked first, but either match gives the same answer.
		boolean inCache = 
				secondaryPool.hasView(slotId, position) || 
				primaryPool.hasView(slotId, position);
		return (inCache) ? -2 : -1;
	}
	
	/**
	 * Create or recycle an ad view.
	 * 
	 * @param activity 
	 * @param index Item order in the list
	 * @param key Tag of the data holder 
	 * @param slotId Slot Id
	 * @param profile Ad profile
	 * @param properties Ad appearance properties
	 * @param position Ad position
	 * @return A StreamView object
	 */
	public StreamView getAdView(
			Activity activity, int index, String key, 
			String slotId, ADProfile profile, 
			StreamHelper.TransientProperties properties, int position) {
		StreamView targetView = null;
		
		// The format alone decides the pool, so a view is only ever found again through a profile
		// of the same kind of format.
		ViewPool targetPool = 
				(ADProfile.AdFormat.isSecondaryFormat(profile.getFormat())) ? secondaryPool : primaryPool; 
		
		targetView = targetPool.findView(slotId, position);
		// A reused view keeps its original binding; only its timestamp moves, which protects it
		// from the next eviction.
		if (targetView != null) {
			targetView.refreshTimestamp();
		} else {
			targetView = new StreamView(activity);
			targetView.bind(index, key, slotId, profile, properties);
			// A new view is built and bound before it joins the pool, so a full pool evicts one of
			// its older views, not this one.
			targetView.setHasTransientState(false);
			targetPool.addView(targetView);
		}
		
		return targetView;
	}
	
	public StreamView getVisibleAdView(String slotId, int first, int last) {
		StreamView view = primaryPool.findNearest(slotId, first, last);
		// The primary pool wins whenever it has any view in range, even if the secondary pool
		// holds one nearer the middle.
		return (view == null) ? secondaryPool.findNearest(slotId, first, last) : view;
	}
	
	public void removeByKey(String key) {
		primaryPool.removeByKey(key);
		secondaryPool.removeByKey(key);
	}
	
	public void updateVisibleRange(String key, int min, int max) {
		primaryPool.releaseOutsideRange(key, min, max);
		secondaryPool.releaseOutsideRange(key, min, max);
	}
	
	public boolean isActiveHelper(StreamHelper helper) {
		return helper.getKey().equals(activeKey);
	}

	/**
	 * Makes the helper current; pauses the pooled views when the current key changes.
	 * 
	 * @param helper
	 */
	public void setActiveHelper(StreamHelper helper) {
		String helperKey = helper.getKey();
		
		// The cards are paused only when the key really changes, so calling this again for the
		// current helper does not interrupt its playback.
		if (!helperKey.equals(activeKey)) {
			releaseOthers(null);
		}
		
		activeKey = helperKey;
		
		helper.checkIdle();
	}
	
	public void release() {
		// The active key's views are stopped before every view in both pools is released and the
		// pools emptied.
		if (activeKey != null) {
			removeByKey(activeKey);
			activeKey = null;
		}
		
		primaryPool.releaseAll();
		secondaryPool.releaseAll();
		
		for(Map.Entry<String, WeakReference<StreamHelper>> entry : helperRefs.entrySet()) {
			// Helpers already collected return null from the reference and are skipped.
			if (null != entry.getValue().get()) {
				entry.getValue().get().reset();
			}
		}
		helperRefs.clear();
	}
	
	/**
	 * Fixed-capacity list of views; insertion order matters only for lookups, which return the
	 * first match.
	 */
	class ViewPool {
		private int capacity = 0;
		private List<StreamView> views = null;
		
		public ViewPool(int size) {
			this.capacity = size;
			this.views = new ArrayList<StreamView>(size);
		}
		
		/**
		 * The view with the smallest lastStartTime is dropped and released; with start times 100,
		 * 40 and 70 the one at 40 goes, and on a tie the earlier entry in the list stays the
		 * target.
		 */
		private void evictOldest() {
			if (views != null && views.size() != 0) {
				StreamView target = views.get(0);
				
				for(StreamView view : views) {
					if (target.getLastStartTime() > view.getLastStartTime()) {
						target = view;
					}
				}
				
				views.remove(target);
				target.release();
			}
		}

		public void releaseAll() {
			for (StreamView view: views) {
				if (view != null) {					
                    view.release();
				}
			}
			views.clear();
		}
		
		public void addView(StreamView view) {
			if (views != null) {
				// Evicting before adding keeps the pool at or below its capacity.
				if (views.size() >= capacity) {
					evictOldest();
				}
				views.add(view);
			}
		}
		
		public void releaseExcept(StreamView current) {
			// Views are compared by ad id, so every view that shares the kept view's ad keeps
			// playing, not just the view itself.
			int id = (current == null) ? -1 : current.getProfile().getAdId();
			
			for (StreamView view : views) {
				if (view.getProfile().getAdId() != id) {
					view.pauseAd();
				}
			}
		}

		public void releaseOutsideRange(String key, int min, int max) {
			for (StreamView view : views) {
				if (!view.isInRange(key, min, max)) {
					view.logStop();
				}
			}
		}

		public void removeByKey(String key) {
			for (StreamView view : views) {
				// The key is compared with each view's slot id, and matching views are stopped and
				// logged but left in the pool.
				if (view.getSlotId().equals(key)) {
					view.logStop();
				}
			}
		}

		public StreamView findNearest(String slotId, int min, int max) {
			StreamView nearest = null;
			// The target is the middle of the range, rounded down: min 3 and max 8 give floor(5.5)
			// = 5.
			int target = (int) Math.floor((min + max) * 0.5f);
			int closest = 100000;
			
			for (StreamView view : views) {
				if (view.isInRange(slotId, min, max)) { 
					StreamHelper.TransientProperties properties = view.getProperties();
					int distance = Math.abs(properties.getPosition() - target);
					
					// Ties go to the later view in the list when its position is above
					// INVALID_POSITION; with target 5, views at 4 and then 6 both have distance 1
					// and the one at 6 is returned. A starting value of 100000 means no view that
					// far away is ever picked.
					if (distance < closest || (distance == closest && 
							properties.getPosition() > StreamHelper.TransientProperties.INVALID_POSITION)) {
						closest = distance;
						nearest = view;
					}
				}
			}
			
			return nearest;
		}

		public boolean hasView(String slotId, int position) {
			return (findView(slotId, position) != null);
		}
		
		public StreamView findView(String slotId, int position) {
			StreamView target = null;
			
			for (StreamView view : views) {
				if (view.matchesPosition(slotId, position)) {
					target = view;
					break;
				}
			}
			
			return target;
		}
	}
}
