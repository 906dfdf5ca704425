package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

public class AppCardView2 extends VideoBody {

    public static class AppCardViewFactory implements CardFactory {

        /**
         * @see com.torrobex.sdk.expandable.CardFactory#create(android.app.Activity, SceneType, com.torrobex.sdk.model.ADProfile, CardEventListener)
         */
        @Override
        public AdCard create(Activity activity, SceneType sceneType, ADProfile adProfile, CardEventListener eventListener) {
            return new AppCardView2(activity, sceneType, adProfile,
                eventListener);
        }

    }

    private AppCardView2(Activity activity, SceneType sceneType, ADProfile adProfile,
        CardEventListener eventListener) {
        super(activity, sceneType, adProfile, eventListener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        super.onBuildBody(container);

        RelativeLayout container2 = wrapContent(contentView);
        coverView = createCoverView();
        infoView = createInfoElement();
        countdownView = createCountdownView();
        // Create body layout.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DimensionResolver3
            .resolve(Dimension.EXPANDABLE_BODY_WIDTH),
            DimensionResolver3
            .resolve(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT));
        params2.addRule(RelativeLayout.BELOW, 100);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyContainer = new RelativeLayout(context);
        bodyContainer.setLayoutParams(params2);
        bodyContainer.setBackgroundDrawable(imageLoader.getDrawable("btn_download_nm.jpg"));
        bodyContainer.setOnClickListener(clickListener);
        bodyContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((RelativeLayout) v).setBackgroundDrawable(imageLoader.getDrawable("btn_download_at.jpg"));
                    break;
                case MotionEvent.ACTION_UP:
                    ((RelativeLayout) v).setBackgroundDrawable(imageLoader.getDrawable("btn_download_nm.jpg"));
                    clickListener.onClick(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((RelativeLayout) v).setBackgroundDrawable(imageLoader.getDrawable("btn_download_nm.jpg"));
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.leftMargin = DimensionResolver3
            .resolve(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setLayoutParams(params3);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
            DimensionResolver3.resolve(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.leftMargin = DimensionResolver3
            .resolve(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        appNameView = new TextView(context);
        appNameView.setId(101);
        appNameView.setSingleLine(true);
        appNameView.setEllipsize(TextUtils.TruncateAt.END);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            DimensionResolver3
                .resolve(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(params5);
        HtmlSpec appName = (HtmlSpec) Reader.getAsset(AssetSlot.APP_NAME);
        appNameView.setText(appName.getText());

        appDescriptionView = new TextView(context);
        appDescriptionView.setMaxLines(2);
        appDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        appDescriptionView.setTextColor(secondaryTextColor);
        appDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            DimensionResolver3.resolve(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
        HtmlSpec appDescription = (HtmlSpec) Reader.getAsset(AssetSlot.APP_DESCRIPTION);
        appDescriptionView.setText(appDescription.getText());

        textContainer.addView(appNameView);
        textContainer.addView(appDescriptionView);
        bodyContainer.addView(textContainer);
        container.addView(container2);
        container.addView(infoView);
        container.addView(countdownView);
        container.addView(coverView);
        container.addView(bodyContainer);

        primaryTracker = new ProgressCallback() {
            @Override
            public void onProgress(int currentProgress) {
                if (eventListener != null && eventListener.isActive(adProfile)) {
                    updateCountdown(currentProgress);
                }
            }

            @Override
            public void onFinished() {
            }
        };

        progressListeners.add(primaryTracker);
        progressListeners.add(infoView);
    }

    @Override
    public int getBodyHeight() {
        ImageAsset cover = (ImageAsset) Reader
                .getAsset(AssetSlot.COVER);
        int imageWidth = cover.getWidth();
        int imageHeight = cover.getHeight();
        if (imageWidth == 0 && imageHeight == 0)
            return 0;
        else {
            float ratio = (float) DimensionResolver3
                    .resolve(Dimension.EXPANDABLE_BODY_WIDTH)
                    / imageWidth;
            return (int) (imageHeight * ratio)
                    + DimensionResolver3 .resolve(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT)
                    + DimensionResolver3.resolve(
                            Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2;
        }

    }

}
