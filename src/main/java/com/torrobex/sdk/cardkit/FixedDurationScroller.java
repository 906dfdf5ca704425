/*
 * Scroller that makes every scroll last one stored duration, 5000 ms unless setDuration changes
 * it. Both startScroll overloads pass that value to the parent, so any duration a caller passes is
 * ignored.
 */
package com.torrobex.sdk.cardkit;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
	private int duration = 5000;
	
	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
