/*
 * Builds a brand card: an image at full body width on top, and under it a white fixed-height card
 * with a square icon and up to two lines of info text. Unlike the app card, it does not call the
 * base class's body build and gives no press feedback, so the image, card, icon and text are each
 * clickable with the same listener. getBodyHeight repeats this geometry as scaled image height
 * plus card height plus two margins. The nested factory creates instances for CardFactory callers.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

public class BrandCardBody extends ExpandableBanner {

    public BrandCardBody(Activity context, SceneType type, ADProfile profile, CardEventListener listener) {
        super(context, type, profile, listener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        // Full body width, with the height scaled from the IMAGE1 asset, matching the first term
        // in getBodyHeight.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                getScaledBodyHeight(AssetSlot.IMAGE1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        thumbnail = new ImageView(activity);
        // The card below anchors to id 100 through its BELOW rule, so the two must stay equal.
        thumbnail.setId(100);
        thumbnail.setBackgroundColor(Color.WHITE);
        thumbnail.setScaleType(ScaleType.FIT_XY);
        thumbnail.setLayoutParams(lp);
        thumbnail.setOnClickListener(clickListener);
        loadImage(AssetSlot.IMAGE1, thumbnail);

        lp = new RelativeLayout.LayoutParams(bodySizes
                .getSize(Dimension.EXPANDABLE_BODY_WIDTH), bodySizes
                .getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT));

        lp.addRule(RelativeLayout.BELOW, 100);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(lp);
        bodyContainer.setOnClickListener(clickListener);
        // A plain white background with no touch listener, so a tap goes straight to
        // clickListener.
        bodyContainer.setBackgroundColor(Color.WHITE);

        // Icon View
        int iconSize = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);
        // The icon is a square of the configured size, centred vertically and inset from the
        // card's left edge.
        lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);

        iconView = new ImageView(activity);
        iconView.setLayoutParams(lp);
        // The icon takes the same click listener, so a tap on it acts like a tap on the card.
        iconView.setOnClickListener(clickListener);
        loadImage(AssetSlot.ICON, iconView);
        bodyContainer.addView(iconView);

        // Subtitle
        lp = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text is centred vertically, and its own left margin has to be larger than the icon's
        // margin plus its size, or the two overlap.
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);

        subtitleView = new TextView(activity);
        subtitleView.setMaxLines(2);
        // Text beyond two lines is cut off with an ellipsis at the end.
        subtitleView.setEllipsize(TruncateAt.END);
        subtitleView.setTextColor(Color.BLACK);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE));
        subtitleView.setLayoutParams(lp);
        subtitleView.setOnClickListener(clickListener);
        // INFO must hold an HtmlSpec, or the cast throws.
        HtmlSpec markup = (HtmlSpec) profile.getAsset(AssetSlot.INFO);
        subtitleView.setText(markup.getText());

        bodyContainer.addView(subtitleView);

        // Attach view
        container.addView(thumbnail);
        container.addView(bodyContainer);
    }

    @Override
    public int getBodyHeight() {
        ImageAsset image = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int w = image.getWidth();
        int h = image.getHeight();

        // A zero width returns 0 to avoid dividing by zero.
        if (w == 0) {
            return 0;
        } else {
            // Example: a 640×320 image, a body width of 720, a card height of 120 and a margin of
            // 20 give 320 × 1.125 = 360, plus 120, plus 40, for 520.
            return (int) (h * ((float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) / w))
                    + bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT)
                    + (bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2);
        }
    }

    /**
     * Creates a new BrandCardBody from each call's arguments.
     */
    public static class BrandCardBodyFactory implements CardFactory {
        @Override
        public AdCard createView(Activity context, SceneType type, ADProfile profile,
                CardEventListener listener) {
            return new BrandCardBody(context, type, profile, listener);
        }
    }
}
