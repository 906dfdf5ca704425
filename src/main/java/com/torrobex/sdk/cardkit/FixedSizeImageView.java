/*
 * Image view that always reports the width and height given to its constructor as its measured
 * size.
 */
package com.torrobex.sdk.cardkit;

import android.content.Context;
import android.widget.ImageView;

public class FixedSizeImageView extends ImageView {
	private int width = 0;
	private int height = 0;
	
	public FixedSizeImageView(Context context, int width, int height) {
		super(context);
		
		this.width = width;
		this.height = height;
	}
	
	@Override
    protected void onMeasure(
    		int widthMeasureSpec, int heightMeasureSpec) {
		// Both measure specs are ignored, so neither the parent's limits nor the image's size
		// change this.
		setMeasuredDimension(width, height);
    }
}
