/*
 * Base card for ads. The constructor picks one size helper from the profile's ad format, builds a
 * click listener that forwards to the event listener, and prepares a handler, the shared video
 * player and a unique tag. Subclasses build their views in attachTo after calling this class's
 * attachTo, which marks the card attached. tryStart and tryStop then toggle the started flag and
 * report onStart or onStop once per transition. loadImage and addAppInfo are shared view builders,
 * and release drops the activity, listener, player, handler and click listener references.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.layout.LayoutScaler;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenAdapter;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AdFormat;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.TouchFeedbackHelper;

/**
 * 
 * AdCard is the abstract base of an ad card. It holds the profile, the listener
 * and the size helpers for the ad format, and tracks whether the card is attached and started.
 *
 */
public abstract class AdCard {

	protected Activity activity = null;
	protected SceneType adType = SceneType.UNKNOWN;
	protected ADProfile profile = null;
	protected CardFactory.CardEventListener listener = null;
	protected View.OnClickListener clickListener = null;
	
	// content sizes
	protected ScreenLayout bodySizes = null;
	protected ScreenAdapter contentSizes = null;
	protected LayoutScaler engageSizes = null;
	
	// helpers
	protected ResourceLoader resources = null;

	protected Handler handler = null;

	/**
	 * Protected so subclasses can read it; of the methods here, only tryStart and tryStop change
	 * it.
	 */
	protected boolean started = false;
	/**
	 * Private and set only by attachTo; nothing here clears it, so a card stays attached even
	 * after release.
	 */
	private boolean attached = false;
	
	protected VideoPlayer videoPlayer = null;
	protected String tag = null;
	
	protected int layoutMode = 1;
	protected int index = 0;
	
	public AdCard(Activity activity, SceneType type, ADProfile profile
			, CardFactory.CardEventListener listener) {
		this.activity = activity;
		this.adType = type;
		this.profile = profile;
		this.listener = listener;
		// The listener is read through AdCard.this at click time, so once release nulls it, clicks
		// on views still holding this object do nothing.
		clickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(AdCard.this.listener != null)
					AdCard.this.listener.onClick();
			}
		};

		// the ad format decides which size helper is used
		if(AdFormat.isAdaptive(this.profile.getFormat())) {
			if( AdFormat.isScaled(this.profile.getFormat())) {
				engageSizes = LayoutScaler.getInstance(this.activity);
			}
			else {
				contentSizes = ScreenAdapter.getInstance(this.activity);
			}
		}
		else {
			bodySizes = ScreenLayout.getInstance(activity);
		}
		
		resources = ResourceLoader.getInstance(activity);

		handler = new Handler();
		videoPlayer = EventTracker.getInstance(this.activity).getVideoPlayer();
		// Joins the scene type, ad id and creation time in milliseconds with underscores, so two
		// cards for the same ad made at different times get different tags; subclasses pass it to
		// videoPlayer.isAttached.
		tag = String.format("%s_%d_%d", type, profile.getAdId(), System.currentTimeMillis());
	}

	/**
	 * Picks the body width by scene type from ScreenLayout: MULTIOFFER and VIEW have their own
	 * sizes and every other type uses the single-offer size. It reads bodySizes, which the
	 * constructor sets only for non-adaptive formats.
	 */
	protected int getBodyWidth() {
		int width = 0;

		switch(adType) {
			case MULTIOFFER:
				width = bodySizes.getSize(ScreenLayout.Dimension.MO_BODY_WIDTH);
				break;
			case VIEW:
				width = bodySizes.getSize(ScreenLayout.Dimension.FLIP_BODY_WIDTH);
				break;
			default:
				width = bodySizes.getSize(ScreenLayout.Dimension.SO_BODY_WIDTH);
				break;
		}
		return width;
	}

	/**
	 * Same scene-type mapping as getBodyWidth, applied to heights.
	 */
	protected int getBodyHeight() {
		int height = 0;
		switch(adType) {
			case MULTIOFFER:
				height = bodySizes.getSize(ScreenLayout.Dimension.MO_BODY_HEIGHT);
				break;
			case VIEW:
				height = bodySizes.getSize(ScreenLayout.Dimension.FLIP_BODY_HEIGHT);
				break;
			default:
				height = bodySizes.getSize(ScreenLayout.Dimension.SO_BODY_HEIGHT);
				break;
		}
		return height;
	}

	/**
	 * Casts the slot's asset to ImageAsset and loads the cached file into the view. For ad id 42
	 * and file cover.jpg the cache key is 42_cover.jpg, and the path is the cache directory string
	 * with the file name appended directly, with no separator added.
	 */
	protected void loadImage(AssetSlot slot, ImageView targetView) {
		ImageAsset asset = (ImageAsset) profile.getAsset(slot);
		String fileName = asset.getFileName();
		String assetKey = new StringBuilder(String.valueOf(profile.getAdId()))
				.append("_").append(fileName).toString();
		String path = new StringBuilder(String.valueOf(CachePaths.getCacheDir()))
				.append(fileName).toString();
		TouchFeedbackHelper.loadImageInto(activity, path, targetView, assetKey, true);
	}
	
	// the app-install bar at the bottom of a card: icon, name, description and the install button
	protected void addAppInfo(RelativeLayout parent, int barHeight, int iconSize, int nameSize, int descSize) {
		// The bar spans the body width and sits at the parent's bottom, centered; tapping anywhere
		// on it fires the card's click listener.
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(getBodyWidth(), barHeight);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.WHITE);
		bar.setLayoutParams(barParams);
		bar.setOnClickListener(clickListener);
		// The icon is optional; without it the text column starts at the bar's left edge.
		if(profile.hasAsset(AssetSlot.ICON)) {
			ImageView icon = new ImageView(activity);
			icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			loadImage(AssetSlot.ICON, icon);
			bar.addView(icon);
		}
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 lets the text column take all the width left between the icon
		// and the install button.
		texts.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		AssetSlot[] slots = {AssetSlot.APP_NAME, AssetSlot.APP_DESCRIPTION};
		int[] sizes = {nameSize, descSize};
		for(int i = 0; i < slots.length; i++) {
			TextView text = new TextView(activity);
			text.setSingleLine(true);
			text.setTextColor(i == 0 ? Color.BLACK : Color.GRAY);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[i]);
			// Both text views are added even when their asset is missing, so the column keeps two
			// lines; index 0 is the black app name and index 1 the gray description.
			if(profile.hasAsset(slots[i]))
				text.setText(((HtmlSpec) profile.getAsset(slots[i])).getText());
			texts.addView(text);
		}
		bar.addView(texts);
		ImageView install = new ImageView(activity);
		install.setImageDrawable(resources.getDrawable("btn_download_nm.png"));
		install.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
		bar.addView(install);
		parent.addView(bar);
	}

	public void setVideoPlayer(VideoPlayer videoPlayer) {
		this.videoPlayer = videoPlayer;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}
	
	public void attachTo(RelativeLayout parent) {
		attached = true;
	}

	/**
	 * Returns false only when the card is attached and already started; when not attached it
	 * returns true without changing state or calling the listener. Example: after attachTo, the
	 * first call sets started, calls onStart and returns true, and a second call returns false.
	 */
	public boolean tryStart() {
		boolean started = true;

		if(attached) {
			if(!this.started) {
				started = this.started = true;
				if(listener != null) {
					listener.onStart();
				}
			} else {
				started = false;
			}
		}

		return started;
	}

	public boolean tryStop() {
		boolean stopped = true;

		if(attached) {
			if(this.started) {
				// The assignment yields false, so stopped becomes true while started is cleared.
				stopped = !(this.started = false);
				if(listener != null) {
					listener.onStop();
				}
			} else {
				stopped = false;
			}
		}

		return stopped;
	}

	/**
	 * Only references are dropped; attached and started keep their values, and views built earlier
	 * still hold the old click listener object.
	 */
	public void release() {
		this.activity = null;
		this.listener = null;
		this.videoPlayer = null;
		this.handler = null;
		this.clickListener = null;
	}
}
