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
import com.torrobex.sdk.layout.Dimension;

public class BrandCard2 extends ImageRotateCard {

    public BrandCard2(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener listener) {
        super(context, sceneType, profile, listener);
    }

    @Override
    public void addToLayout(RelativeLayout layout) {
        super.addToLayout(layout);

        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(
            dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH),
            dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        cardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLp.addRule(RelativeLayout.BELOW, 100);

        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(cardLp);
        cardLayout.setOnClickListener(clickListener);
        cardLayout.setBackgroundColor(Color.WHITE);

        int iconSize = dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
            iconSize, iconSize);
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLp.leftMargin = dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);

        iconView = new ImageView(activity);
        iconView.setLayoutParams(iconLp);
        iconView.setOnClickListener(clickListener);
        bindImage(ADProfile.AssetSlot.ICON, iconView);
        cardLayout.addView(iconView);

        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
            dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_VERTICAL);
        textLp.leftMargin = dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);

        titleView2 = new TextView(activity);
        titleView2.setMaxLines(2);
        titleView2.setEllipsize(TextUtils.TruncateAt.END);
        titleView2.setTextColor(Color.BLACK);
        titleView2.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE));
        titleView2.setLayoutParams(textLp);
        titleView2.setOnClickListener(clickListener);

        ADProfile.HtmlSpec htmlSpec =
            (ADProfile.HtmlSpec) profileReader.getAsset(ADProfile.AssetSlot.INFO);
        titleView2.setText(htmlSpec.getText());
        cardLayout.addView(titleView2);

        layout.addView(cardLayout);
    }

    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset = (ADProfile.ImageAsset) profileReader.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0 && imageHeight == 0) {
            return 0;
        } else {
            return (int) ((float) imageHeight *
                ((float) dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth)) +
                dimensionResolver.resolve(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT) +
                (2 * dimensionResolver.resolve(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    public static class BrandCardFactory implements CardFactory {
        @Override
        public AdCard create(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new BrandCard2(activity, sceneType, profile, listener);
        }
    }

}
