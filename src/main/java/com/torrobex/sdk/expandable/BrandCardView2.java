/*
 * Builds an expandable brand ad card: the same video, cover, audio wave and countdown stack as the
 * other video cards, with a white card below holding the brand icon and up to two lines of info
 * text. The card, icon and text all forward taps to the shared click listener. getBodyHeight
 * scales the cover to the body width and adds the fixed brand-card height and two margins, so the
 * card's layout height and the reported height come from the same dimension.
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

public class BrandCardView2 extends VideoBody {

    /**
     * Gives the card framework a way to build this view, whose constructor is private.
     */
    public static class BrandCardViewFactory implements CardFactory {

        /**
         * @see com.torrobex.sdk.expandable.CardFactory#create(android.app.Activity, SceneType, com.torrobex.sdk.model.ADProfile, CardEventListener)
         */
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile adProfile,
            CardEventListener eventListener) {
            return new BrandCardView2(activity, sceneType, adProfile,
                eventListener);
        }

    }

    private BrandCardView2(Activity activity, SceneType sceneType, ADProfile adProfile,
        CardEventListener eventListener) {
        super(activity, sceneType, adProfile, eventListener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        super.onBuildBody(container);

        RelativeLayout videoLayout = createVideoLayout(videoTexture);
        image = createCoverView();
        audioWaveView = createAudioWaveView();
        countdownView = createCountdownView();
        // Create body layout.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(bodySizes
            .getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            bodySizes
                .getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        // The card goes under the sibling with id 100 and is centred, at full body width and the
        // fixed brand-card height.
        params2.addRule(RelativeLayout.BELOW, 100);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(params2);
        // There is no touch listener here, so the plain click listener fires on tap.
        bodyContainer.setOnClickListener(clickListener);
        bodyContainer.setBackgroundColor(Color.WHITE);

        // Create icon image.
        int iconSize = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
        iconView = new ImageView(activity);
        iconView.setLayoutParams(params3);
        // The icon and text carry their own click listeners because a clickable child takes the
        // tap before the card behind it sees it.
        iconView.setOnClickListener(clickListener);
        loadImage(AssetSlot.ICON, iconView);
        bodyContainer.addView(iconView);

        // Create info text with spec.
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(bodySizes
            .getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text's left margin is measured from the card's left edge, not from the icon, so it
        // must exceed the icon margin plus icon size or the two overlap.
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        params4.leftMargin = bodySizes
            .getSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
        subtitleView = new TextView(activity);
        // Info text longer than two lines is cut with an ellipsis at the end.
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.BLACK);
        subtitleView
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySizes.getSize(
                Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE));
        subtitleView.setLayoutParams(params4);
        subtitleView.setOnClickListener(clickListener);

        // The INFO slot must hold an HtmlSpec for this cast to succeed.
        HtmlSpec appDescription = (HtmlSpec) profile.getAsset(AssetSlot.INFO);
        subtitleView.setText(appDescription.getText());

        bodyContainer.addView(subtitleView);

        // Later children draw on top, so the cover covers the video, wave and countdown, and the
        // card comes last.
        container.addView(videoLayout);
        container.addView(audioWaveView);
        container.addView(countdownView);
        container.addView(image);
        container.addView(bodyContainer);

        // The countdown is refreshed only while a listener exists and the data source still has
        // this card's tag attached.
        primaryTracker = new ProgressCallback() {
            @Override
            public void onProgress(int currentProgress) {
                if (listener != null && dataSource.isAttached(tag)) {
                    updateCountdown(currentProgress);
                }
            }

            @Override
            public void onFinished() {
            }
        };

        progressListeners.add(primaryTracker);
        progressListeners.add(audioWaveView);
    }

    @Override
    public int getBodyHeight() {
        // Example: body width 720 and a 640x360 cover give a ratio of 1.125 and a scaled cover of
        // 405; a brand-card height of 120 and a margin of 20 give 405 + 120 + 40 = 565. A zero
        // width returns 0 instead of dividing by zero.
        ImageAsset cover = (ImageAsset) profile
                .getAsset(AssetSlot.COVER);
        int imageWidth = cover.getWidth();
        int imageHeight = cover.getHeight();
        if (imageWidth == 0)
            return 0;
        else {
            float ratio = (float) bodySizes
                    .getSize(Dimension.EXPANDABLE_BODY_WIDTH)
                    / imageWidth;
            return (int) (imageHeight * ratio)
                    + bodySizes .getSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT)
                    + bodySizes.getSize(
                            Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2;
        }

    }
}
