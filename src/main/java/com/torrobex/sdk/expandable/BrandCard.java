/*
 * Builds a brand card: under the slideshow's image area it adds a white strip with an icon on the
 * left and up to two lines of brand info. The strip, icon and text all respond to taps through the
 * shared click listener. attachTo relies on SlideshowCard.attachTo having already added the
 * background view with id 100 to the same parent, and places the strip under it. While
 * ExpandableCard sizes its container, it calls getContentHeight, which stores the scaled image
 * height plus the strip height in extraHeight.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

public class BrandCard extends SlideshowCard {
    public BrandCard(Activity activity, SceneType st, ADProfile ad,
            CardEventListener l) {
        super(activity, st, ad, l);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);

        // layout
        RelativeLayout.LayoutParams cl =
                new RelativeLayout.LayoutParams(
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH),
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        // Id 100 is SlideshowCard's image background, so the strip sits directly beneath the
        // images.
        cl.addRule(RelativeLayout.BELOW, 100);
        cl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(cl);
        cardLayout.setOnClickListener(clickListener);
        cardLayout.setBackgroundColor(Color.WHITE);

        // icon
        int iconSize = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);
        RelativeLayout.LayoutParams ia =
                new RelativeLayout.LayoutParams(iconSize, iconSize);
        ia.addRule(RelativeLayout.CENTER_VERTICAL);
        ia.leftMargin = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
        iconView = new ImageView(activity);
        iconView.setLayoutParams(ia);
        // The icon and the text carry the same listener as the strip, so a tap on any of them has
        // the same effect.
        iconView.setOnClickListener(clickListener);

        loadImage(ADProfile.AssetSlot.ICON, iconView);

        // info
        RelativeLayout.LayoutParams ta =
                new RelativeLayout.LayoutParams(
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        ta.addRule(RelativeLayout.CENTER_VERTICAL);
        ta.leftMargin = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
        infoView = new TextView(activity);
        infoView.setMaxLines(2);
        // Text longer than two lines is cut at the end with an ellipsis.
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextColor(Color.BLACK);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE));
        infoView.setLayoutParams(ta);
        infoView.setOnClickListener(clickListener);
        // The cast requires the INFO slot to hold an HtmlSpec; any other asset type throws
        // ClassCastException.
        HtmlSpec info = (HtmlSpec)profile.getAsset(AssetSlot.INFO);
        infoView.setText(info.getText());

        // Neither view is positioned relative to the other. Only the text's left margin keeps it
        // clear of the icon's margin plus the icon size.
        cardLayout.addView(iconView);
        cardLayout.addView(infoView);
        parent.addView(cardLayout);
    }

    /**
     * Works like the slideshow version but adds the brand strip height. Example: a body width of
     * 600 and a 1200x600 image give a ratio of 0.5 and 300 pixels, plus the strip height.
     */
    @Override
    public int getContentHeight() {
        ImageAsset image = (ImageAsset)profile.getAsset(AssetSlot.IMAGE1);
        int imgW = image.getWidth();
        int imgH = image.getHeight();

        // an image without size gives no content height
        if (imgW == 0) {
            // A zero image width returns early and leaves extraHeight as it was.
            return 0;
        }

        float containerW = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH);
        float ratio = containerW / imgW;
        extraHeight = (int)(imgH * ratio) +
                bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT);

        return extraHeight;
    }

    public static class Factory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType st, ADProfile ad,
                CardEventListener listener) {
            return new BrandCard(activity, st, ad, listener);
        }
    }
}
