package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.layout.Dimension;

public class CustomCard extends ImageRotateCard {

    private int imageHeight = 0;

    public CustomCard(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener listener) {
        super(context, sceneType, profile, listener);
    }

    @Override
    public void addToLayout(RelativeLayout layout) {
        super.addToLayout(layout);

        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(
            dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH),
            imageHeight);
        cardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLp.addRule(RelativeLayout.BELOW, 100);

        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(cardLp);
        cardLayout.setOnClickListener(clickListener);
        cardLayout.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
            dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH),
            imageHeight);

        customImageView = new ImageView(activity);
        customImageView.setLayoutParams(imageLp);
        customImageView.setOnClickListener(clickListener);
        bindImage(ADProfile.AssetSlot.CUSTOMCARD, customImageView);

        cardLayout.addView(customImageView);
        layout.addView(cardLayout);
    }

    // also stores the height that addToLayout uses for the custom image
    private int computeCustomHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profileReader.getAsset(ADProfile.AssetSlot.CUSTOMCARD);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0 && imageHeight == 0) {
            return 0;
        } else {
            this.imageHeight = (int) ((float) imageHeight *
                ((float) dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth));
        }
        return this.imageHeight;
    }

    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profileReader.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0 && imageHeight == 0) {
            return 0;
        } else {
            return (int) ((float) imageHeight *
                ((float) dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth)) +
                computeCustomHeight() +
                (2 * dimensionResolver.resolve(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    public static class CustomCardFactory implements CardFactory {
        @Override
        public AdCard create(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new CustomCard(activity, sceneType, profile, listener);
        }
    }

}
