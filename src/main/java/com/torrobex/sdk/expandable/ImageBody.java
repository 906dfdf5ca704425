/*
 * Shows a single clickable image at full body width, with its height scaled from the IMAGE1 asset
 * and a top margin. getBodyHeight returns that scaled height plus twice the margin, or 0 when the
 * asset reports zero width. The nested factory creates instances for CardFactory callers.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

public class ImageBody extends ExpandableBanner {

    public ImageBody(Activity context, SceneType type, ADProfile profile, CardEventListener listener) {
        super(context, type, profile, listener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        // No id is set, since no sibling anchors below this view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bodySizes
                .getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                getScaledBodyHeight(AssetSlot.IMAGE1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        thumbnail = new ImageView(activity);
        thumbnail.setBackgroundColor(Color.WHITE);
        thumbnail.setScaleType(ScaleType.FIT_XY);
        thumbnail.setLayoutParams(lp);
        thumbnail.setOnClickListener(clickListener);
        loadImage(AssetSlot.IMAGE1, thumbnail);

        container.addView(thumbnail);
    }

    @Override
    public int getBodyHeight() {
        ImageAsset image = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int w = image.getWidth();
        int h = image.getHeight();

        // Zero width means no scale factor can be derived, so the body reports no height.
        if (w == 0) {
            return 0;
        } else {
            // Example: a 600×300 image and a body width of 720 give 360, and a margin of 20 adds
            // 40, for 400.
            return (int) (h * ((float) bodySizes
                        .getSize(Dimension.EXPANDABLE_BODY_WIDTH) / w))
                    + (bodySizes
                            .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2);
        }
    }

    /**
     * Creates a new ImageBody for each request.
     */
    public static class ImageBodyFactory implements CardFactory {

        @Override
        public AdCard createView(Activity context, SceneType type, ADProfile profile,
                CardEventListener listener) {
            return new ImageBody(context, type, profile, listener);
        }

    }

}
