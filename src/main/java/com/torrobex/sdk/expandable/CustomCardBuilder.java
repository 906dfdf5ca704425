/*
 * Extends SlideshowCard with an extra image from the CUSTOMCARD slot, placed under the view with
 * id 100 at body width. getContentHeight computes customHeight from that asset and returns the
 * scaled IMAGE1 height plus it. attachTo sizes the custom area from customHeight, so
 * getContentHeight must run before attachTo.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

/**
 * Expandable custom card type
 */
public class CustomCardBuilder extends SlideshowCard {

    /**
     * Stays 0 until getContentHeight runs. If attachTo runs first, the custom area is laid out
     * with zero height.
     */
    private int customHeight = 0;

    public CustomCardBuilder(Activity activity, SceneType sceneType, ADProfile adProfile,
                             CardEventListener eventListener) {
        super(activity, sceneType, adProfile, eventListener);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);
        // Initialize and attached custom card area
        RelativeLayout.LayoutParams customLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                customHeight);
        // Anchors the custom area under the view with id 100 that the parent's attachTo is
        // expected to have added.
        customLayoutParam.addRule(RelativeLayout.BELOW, 100);
        customLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView = new ImageView(activity);
        imageView.setLayoutParams(customLayoutParam);
        imageView.setOnClickListener(clickListener);
        loadImage(AssetSlot.CUSTOMCARD, imageView);
        layout.addView(imageView);
    }


    @Override
    public int getContentHeight () {
        // Set before the zero-width check, so customHeight is filled in even when this method
        // returns 0.
        customHeight = getImageHeight(AssetSlot.CUSTOMCARD);
        ImageAsset origAsset = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int origW = origAsset.getWidth();
        int origH = origAsset.getHeight();
        if (origW == 0) {
            return 0;
        }

        // scaled image height plus the custom card area
        int screenWidth = bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH);
        // For example, a 1080x540 IMAGE1 with a body width of 720 gives a ratio of about 0.667, so
        // 360 plus customHeight.
        float ratio = (float) screenWidth / origW;
        extraHeight = (int) (origH * ratio) + customHeight;
        return extraHeight;
    }

    /**
     * Stateless factory that creates a new CustomCardBuilder for each call.
     */
    public static class CustomCardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity context,
                                         SceneType sceneType, ADProfile adProfile,
                                         CardEventListener eventListener) {
            return new CustomCardBuilder(context, sceneType, adProfile, eventListener);
        }

    }
}
