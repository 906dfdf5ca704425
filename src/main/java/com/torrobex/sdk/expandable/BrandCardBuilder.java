/*
 * Builds an expandable brand card: a full-width image, with a white panel under it that holds a
 * square icon and up to two lines of info text. onContentAdded creates the views, places the panel
 * under the image by its id 100, and adds both to primaryLayout. getContentHeight returns the
 * IMAGE1 height scaled to body width plus the panel height, and stores it in extraHeight. The
 * nested factory creates instances through CardFactory.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

public class BrandCardBuilder extends ExpandableCard {

    public BrandCardBuilder(Activity context, SceneType sceneType, ADProfile adProfile,
                                CardEventListener eventListener) {
        super(context, sceneType, adProfile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout primaryLayout) {
        // Initialize and attached image
        RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                getImageHeight(AssetSlot.IMAGE1));
        // Places the image under the view with id 1000 in the parent RelativeLayout, centred
        // horizontally.
        imageLayoutParam.addRule(RelativeLayout.BELOW, 1000);
        imageLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imageView = new ImageView(activity);
        // Id 100 is the anchor for the panel's BELOW rule further down.
        imageView.setId(100);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY );
        imageView.setLayoutParams(imageLayoutParam);
        imageView.setOnClickListener(clickListener);

        loadImage(AssetSlot.IMAGE1, imageView);

        // Initialize cardLayout
        RelativeLayout.LayoutParams cardLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        cardLayoutParam.addRule(RelativeLayout.BELOW, 100);
        cardLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(cardLayoutParam);
        // The image, the panel, the icon and the text all share one clickListener, so a tap
        // anywhere on the card is handled the same way.
        cardLayout.setOnClickListener(clickListener);

        cardLayout.setBackgroundColor(Color.WHITE);

        // Initialize cardLayout_image
        int iconSize = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);

        // The icon is square, sized by one dimension, and vertically centred in the panel. Its
        // left margin is measured from the panel's left edge.
        RelativeLayout.LayoutParams iconLayoutParam = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParam.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);

        iconView = new ImageView(activity);
        iconView.setLayoutParams(iconLayoutParam);
        iconView.setOnClickListener(clickListener);
        loadImage(AssetSlot.ICON, iconView);
        cardLayout.addView(iconView);

        // Initialize cardLayout_textView
        RelativeLayout.LayoutParams textViewLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The text's left margin is also measured from the panel's left edge, not from the icon.
        // Keeping them apart relies on these two dimension values.
        textViewLayoutParam.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);

        infoView = new TextView(activity);
        // Caps the info text at two lines and ends overflow with an ellipsis, so long text can't
        // grow past the fixed panel height.
        infoView.setMaxLines(2);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextColor(Color.BLACK);
        infoView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE));
        infoView.setLayoutParams(textViewLayoutParam);
        infoView.setOnClickListener(clickListener);

        // Requires the INFO slot to hold an HtmlSpec; any other asset kind fails this cast.
        HtmlSpec infoSpec = (HtmlSpec) profile.getAsset(AssetSlot.INFO);
        infoView.setText(infoSpec.getText());
        cardLayout.addView(infoView);

        primaryLayout.addView(imageView);
        primaryLayout.addView(cardLayout);
    }

    @Override
    public int getContentHeight () {
        // For example, a 1000x500 image with a body width of 800 gives a ratio of 0.8, so 400 plus
        // the brand card height. A zero width returns 0 and does not divide.
        ImageAsset origAsset = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int origW = origAsset.getWidth();
        int origH = origAsset.getHeight();
        if (origW == 0) {
            return 0;
        }
        float ratio = (float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) / (float) origW;
        extraHeight = (int) (origH * ratio) + bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
        return extraHeight;
    }

    /**
     * Stateless factory that creates a new BrandCardBuilder for each call.
     */
    public static class BrandCardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity context,
                                         SceneType sceneType, ADProfile adProfile,
                                         CardEventListener eventListener) {
            return new BrandCardBuilder(context, sceneType, adProfile, eventListener);
        }
    }
}
