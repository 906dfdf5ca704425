/*
 * Row of page indicator icons for multi-page card ads. setup builds one square ImageView per page,
 * sized and spaced from the screen layout. updateIcons then shows a white icon for the current
 * page and gray for the rest. setup must run before resetPage, setCurrentPage or updateIcons,
 * because they read the indicator array and resource loader it stores.
 */
package com.torrobex.sdk.cardkit;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;

/**
 * Page index for multiple page card ads. 
 * 
 */
public class PageIndexView extends LinearLayout {
	private ImageView[] indicators = null;
	private int currentPage = 0;
	private int iconMargin = 0;
	private int iconSize = 0;
	private ResourceLoader resources = null;
	
	public PageIndexView(Context context) {
		super(context);
	}
	
	public void resetPage(int totalPage) {
		// Goes back to the first page and redraws.
		currentPage = 0;
		updateIcons();
	}
	
	public void setCurrentPage(int page) {
		currentPage = page;
		updateIcons();
	}
	
	public void setup(int totalPage, ResourceLoader resources, ScreenLayout layout) {
		this.resources = resources;
		
		this.iconMargin = layout.getSize(Dimension.MO_PAGE_INDEX_ICON_MARGIN);
		this.iconSize = layout.getSize(Dimension.MO_PAGE_INDEX_ICON_SIZE);
		
		removeAllViews();
		indicators = new ImageView[totalPage];
		
		for(int i = 0; i < totalPage; i++) {
			indicators[i] = new ImageView(getContext());
			// Layout params exist only after addView, so they are edited after the view is added.
			addView(indicators[i]);
			((LayoutParams) indicators[i].getLayoutParams()).width = iconSize;
			((LayoutParams) indicators[i].getLayoutParams()).height = iconSize;
			// Only the last icon has no right margin, so three pages give two gaps.
			if(i < totalPage - 1) {
				((LayoutParams) indicators[i].getLayoutParams()).rightMargin = iconMargin;
			} else {
				((LayoutParams) indicators[i].getLayoutParams()).rightMargin = 0;
			}
		}
	}
	
	public void updateIcons() {
		for(int i = 0; i < indicators.length; i++) {
			// A page outside 0 to length minus 1 leaves every icon gray.
			if(i == currentPage) {
				indicators[i].setImageDrawable(resources.getDrawable("page_index_white.png"));
			} else {
				indicators[i].setImageDrawable(resources.getDrawable("page_index_gray.png"));
			}
		}
	}
}
