package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BODY_WIDTH;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BRANDCARD_ICON_SIZE;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BRANDCARD_TEXT_SIZE;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

public class BrandCardView extends ExpandableVideoAd {

    private BrandCardView(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout content) {
        super.onContentAdded(content);

        RelativeLayout videoLayout = createVideoLayout(videoView);
        thumbnail = createCoverView();
        renderer = createCardView();
        headlineView = createCountdownView();

        LayoutParams params = new LayoutParams(dimensionResolver.resolve(EXPANDABLE_BODY_WIDTH),
                        dimensionResolver.resolve(EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        params.addRule(LayoutParams.BELOW, 100);
        params.addRule(LayoutParams.RIGHT_OF, 3000);
        cardLayout = new RelativeLayout(context);
        cardLayout.setLayoutParams(params);
        cardLayout.setOnClickListener(clickHandler);

        cardLayout.setBackgroundColor(Color.WHITE);

        int iconSize = dimensionResolver.resolve(EXPANDABLE_BRANDCARD_ICON_SIZE);
        params = new LayoutParams(iconSize, iconSize);
        params.addRule(LayoutParams.CENTER_VERTICAL);
        params.leftMargin = dimensionResolver.resolve(EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
        iconView = new ImageView(context);
        iconView.setLayoutParams(params);
        iconView.setOnClickListener(clickHandler);
        bindImage(AssetSlot.ICON, iconView);
        cardLayout.addView(iconView);

        params = new LayoutParams(dimensionResolver.resolve(EXPANDABLE_BRANDCARD_TEXT_WIDTH),
                LayoutParams.WRAP_CONTENT);
        params.addRule(LayoutParams.CENTER_VERTICAL);
        params.leftMargin = dimensionResolver.resolve(EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
        infoView = new TextView(context);
        infoView.setMaxLines(2);
        infoView.setEllipsize(TruncateAt.END);
        infoView.setTextColor(Color.BLACK);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimensionResolver.resolve(EXPANDABLE_BRANDCARD_TEXT_SIZE));
        infoView.setLayoutParams(params);
        infoView.setOnClickListener(clickHandler);
        HtmlSpec spec = (HtmlSpec) profileReader.getAsset(AssetSlot.INFO);
        infoView.setText(spec.getText());
        cardLayout.addView(infoView);

        content.addView(videoLayout);
        content.addView(renderer);
        content.addView(headlineView);
        content.addView(thumbnail);
        content.addView(cardLayout);

        progressListener = new ProgressCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(int position) {
                if (dataHelper != null && dataHelper.isAttached(adSlotId)) {
                    updateCountdown(position);
                }
            }

        };

        listeners.add(progressListener);
        listeners.add(renderer);
    }

    @Override
    public int getContentHeight() {
        ImageAsset coverAsset = (ImageAsset) profileReader.getAsset(AssetSlot.COVER);
        int width = coverAsset.getWidth(), height = coverAsset.getHeight();
        if (width == 0 && height == 0) {
            return 0;
        }

        extraHeight = (int) (height * ((float) dimensionResolver.resolve(EXPANDABLE_BODY_WIDTH) / width))
                + dimensionResolver.resolve(EXPANDABLE_BRANDCARD_CARD_HEIGHT);

        return extraHeight;
    }

    public static class BrandCardFactory implements CardFactory {

        @Override
        public AdCard create(Activity activity, SceneType scene, ADProfile profile, CardEventListener eventListener) {
            return new BrandCardView(activity, scene, profile, eventListener);
        }

    }
}
