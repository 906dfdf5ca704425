/*
 * Builds a brand ad card: the rotating image area from ImageRotateCard, with a white strip beneath
 * it. The strip holds a square icon at the left and a subtitle of up to two lines. The icon, the
 * subtitle and the strip share one click listener, so a tap anywhere on the card reaches the same
 * handler. getBodyHeight adds the strip's fixed height to the scaled image height so the caller
 * can size the body.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;

public class BrandCard2 extends ImageRotateCard {

    public BrandCard2(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener listener) {
        super(context, sceneType, profile, listener);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        // Must run first, since it adds the image container with id 100 that the strip is anchored
        // below.
        super.attachTo(layout);

        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        cardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLp.addRule(RelativeLayout.BELOW, 100);

        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(cardLp);
        bodyContainer.setOnClickListener(clickListener);
        bodyContainer.setBackgroundColor(Color.WHITE);

        // The same size is used for width and height, so the icon is square; it is centred
        // vertically in the strip.
        int iconSize = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
            iconSize, iconSize);
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLp.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);

        iconView = new ImageView(activity);
        iconView.setLayoutParams(iconLp);
        iconView.setOnClickListener(clickListener);
        loadImage(ADProfile.AssetSlot.ICON, iconView);
        bodyContainer.addView(iconView);

        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_VERTICAL);
        textLp.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);

        subtitleView = new TextView(activity);
        subtitleView.setMaxLines(2);
        // Text that runs past two lines is cut with an ellipsis at the end.
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.BLACK);
        subtitleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE));
        subtitleView.setLayoutParams(textLp);
        subtitleView.setOnClickListener(clickListener);

        // The INFO asset is cast to HtmlSpec, so the profile must supply it in that form.
        ADProfile.HtmlSpec htmlSpec =
            (ADProfile.HtmlSpec) profile.getAsset(ADProfile.AssetSlot.INFO);
        subtitleView.setText(htmlSpec.getText());
        bodyContainer.addView(subtitleView);

        layout.addView(bodyContainer);
    }

    /**
     * The height is IMAGE1 scaled to the body width, plus the brand strip height, plus two
     * vertical margins. For example, a 400x200 image on a 720-pixel body is 200*1.8=360 high
     * before the other two terms are added. A zero image width returns 0.
     */
    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset = (ADProfile.ImageAsset) profile.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0) {
            return 0;
        } else {
            return (int) ((float) imageHeight *
                ((float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth)) +
                bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT) +
                (2 * bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    /**
     * Factory that produces a new BrandCard2 per call.
     */
    public static class BrandCardFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new BrandCard2(activity, sceneType, profile, listener);
        }
    }

}
