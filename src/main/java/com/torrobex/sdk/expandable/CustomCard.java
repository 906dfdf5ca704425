/*
 * Builds a card that shows the rotating image area from ImageRotateCard and, below it, one
 * full-width CUSTOMCARD image scaled to keep its aspect ratio. The custom image's scaled height is
 * kept in a field. getBodyHeight fills that field through computeCustomHeight, and attachTo then
 * reads it. getBodyHeight must therefore run before attachTo, or the custom image gets a zero
 * height.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;

public class CustomCard extends ImageRotateCard {

    /**
     * Scaled height of the CUSTOMCARD image in pixels; it stays 0 until computeCustomHeight
     * succeeds.
     */
    private int imageHeight = 0;

    public CustomCard(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener listener) {
        super(context, sceneType, profile, listener);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);

        // Both the card and the image inside it use the stored height, so a zero value leaves the
        // custom area with no height.
        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            imageHeight);
        cardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLp.addRule(RelativeLayout.BELOW, 100);

        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(cardLp);
        bodyContainer.setOnClickListener(clickListener);
        bodyContainer.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            imageHeight);

        image = new ImageView(activity);
        image.setLayoutParams(imageLp);
        image.setOnClickListener(clickListener);
        loadImage(ADProfile.AssetSlot.CUSTOMCARD, image);

        bodyContainer.addView(image);
        layout.addView(bodyContainer);
    }

    // also stores the height that attachTo uses for the custom image
    private int computeCustomHeight() {
        // Scales the CUSTOMCARD image to the body width: a 360x120 image on a 720-pixel body gives
        // 120*2=240. A zero width returns 0 and leaves the field unchanged.
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profile.getAsset(ADProfile.AssetSlot.CUSTOMCARD);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0) {
            return 0;
        } else {
            this.imageHeight = (int) ((float) imageHeight *
                ((float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth));
        }
        return this.imageHeight;
    }

    /**
     * Sums the scaled IMAGE1 height, the custom image height and two vertical margins. If IMAGE1
     * has zero width, it returns 0 before computeCustomHeight runs, so the field is not set.
     */
    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profile.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0) {
            return 0;
        } else {
            return (int) ((float) imageHeight *
                ((float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth)) +
                computeCustomHeight() +
                (2 * bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    /**
     * Factory that produces a new CustomCard per call.
     */
    public static class CustomCardFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new CustomCard(activity, sceneType, profile, listener);
        }
    }

}
