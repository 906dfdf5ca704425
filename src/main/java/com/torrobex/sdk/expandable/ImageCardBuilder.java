/*
 * Builds the simplest expandable card: a single IMAGE1 view at body width, placed under the view
 * with id 1000 in primaryLayout. Its height comes from getImageHeight. getContentHeight returns
 * IMAGE1's height scaled to body width, cached in extraHeight. The nested factory creates
 * instances through CardFactory.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

/**
 * expandable imagecard type
 */
public class ImageCardBuilder extends ExpandableCard {

    public ImageCardBuilder(Activity context, SceneType sceneType, ADProfile adProfile,
                                CardEventListener eventListener) {
        super(context, sceneType, adProfile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout primaryLayout) {
        // Initialize and attached image
        RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                getImageHeight(AssetSlot.IMAGE1));

        // Sits under the view with id 1000 in the parent RelativeLayout, centred horizontally.
        imageLayoutParam.addRule(RelativeLayout.BELOW, 1000);
        imageLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.WHITE);
        // FIT_XY stretches the bitmap to the exact view bounds, so the displayed proportions
        // follow the layout width and height set above.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageLayoutParam);
        imageView.setOnClickListener(clickListener);
        loadImage(AssetSlot.IMAGE1, imageView);

        primaryLayout.addView(imageView);
    }

    @Override
    public int getContentHeight () {
        // For example, an 800x400 image with a body width of 640 gives a ratio of 0.8 and a height
        // of 320. A zero width returns 0 before dividing.
        ImageAsset origAsset = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int origW = origAsset.getWidth();
        int origH = origAsset.getHeight();
        if (origW == 0) {
            return 0;
        }

        float ratio = (float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) / (float) origW;
        extraHeight = (int) (origH * ratio);
        return extraHeight;
    }

    /**
     * Stateless factory that creates a new ImageCardBuilder for each call.
     */
    public static class ImageCardFactory implements CardFactory {
        @Override
        public AdCard createView(Activity context,
                                         SceneType sceneType, ADProfile adProfile,
                                         CardEventListener eventListener) {
            return new ImageCardBuilder(context, sceneType, adProfile, eventListener);
        }
    }
}
