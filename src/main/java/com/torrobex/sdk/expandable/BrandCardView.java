/*
 * Builds an expandable video ad card whose white panel under the video shows a brand icon and up
 * to two lines of info text. onContentAdded creates the shared video, sound-bar, countdown and
 * cover views, places the panel below the video container, and registers the countdown updater and
 * renderer as progress callbacks. getContentHeight returns the cover height at body width plus the
 * panel height. Instances come only from the nested factory.
 */
package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH;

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

    /**
     * Private; BrandCardFactory is the only caller.
     */
    private BrandCardView(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout content) {
        super.onContentAdded(content);

        RelativeLayout videoLayout = createVideoLayout(videoView);
        thumbnail = createCoverView();
        renderer = createAudioWaveView();
        countdownView = createCountdownView();

        LayoutParams params = new LayoutParams(bodySizes.getSize(EXPANDABLE_BODY_WIDTH),
                        bodySizes.getSize(EXPANDABLE_BRANDCARD_CARD_HEIGHT));
        // Anchors the panel under the video container, which createVideoLayout gives id 100.
        params.addRule(RelativeLayout.BELOW, 100);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(params);
        // The panel, the icon and the text each use clickListener, so a tap on any of them is
        // handled the same way.
        cardLayout.setOnClickListener(clickListener);

        cardLayout.setBackgroundColor(Color.WHITE);

        // The icon is square, iconSize on each side, and vertically centred in the panel.
        int iconSize = bodySizes.getSize(EXPANDABLE_BRANDCARD_ICON_SIZE);
        params = new LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = bodySizes.getSize(EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
        iconView = new ImageView(activity);
        iconView.setLayoutParams(params);
        iconView.setOnClickListener(clickListener);
        loadImage(AssetSlot.ICON, iconView);
        cardLayout.addView(iconView);

        params = new LayoutParams(bodySizes.getSize(EXPANDABLE_BRANDCARD_TEXT_WIDTH),
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Neither the icon nor the text has a RIGHT_OF rule, so both margins are measured from the
        // panel's left edge. The text margin must be larger than the icon margin plus iconSize, or
        // the two overlap.
        params.leftMargin = bodySizes.getSize(EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
        infoView = new TextView(activity);
        // Text longer than two lines ends in an ellipsis.
        infoView.setMaxLines(2);
        infoView.setEllipsize(TruncateAt.END);
        infoView.setTextColor(Color.BLACK);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(EXPANDABLE_BRANDCARD_TEXT_SIZE));
        infoView.setLayoutParams(params);
        infoView.setOnClickListener(clickListener);
        // The INFO slot must hold an HtmlSpec, or this cast throws ClassCastException.
        HtmlSpec spec = (HtmlSpec) profile.getAsset(AssetSlot.INFO);
        infoView.setText(spec.getText());
        cardLayout.addView(infoView);

        // Views are added in drawing order, so the cover lies over the video until playback starts
        // and hideCover runs.
        content.addView(videoLayout);
        content.addView(renderer);
        content.addView(countdownView);
        content.addView(thumbnail);
        content.addView(cardLayout);

        // Refreshes the countdown on each progress tick, but only while the player is attached to
        // this card's tag; the finish signal needs no work here.
        progressListener = new ProgressCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(int position) {
                if (dataHelper != null && dataHelper.isAttached(tag)) {
                    updateCountdown(position);
                }
            }

        };

        listeners.add(progressListener);
        listeners.add(renderer);
    }

    @Override
    public int getContentHeight() {
        // Same formula as the app card, using the brand panel height. Example: a 1280x720 cover
        // with a 720 px body scales to 405, and a 100 px panel gives 505. A zero width returns 0
        // so the division never runs.
        ImageAsset coverAsset = (ImageAsset) profile.getAsset(AssetSlot.COVER);
        int width = coverAsset.getWidth(), height = coverAsset.getHeight();
        if (width == 0) {
            return 0;
        }

        extraHeight = (int) (height * ((float) bodySizes.getSize(EXPANDABLE_BODY_WIDTH) / width))
                + bodySizes.getSize(EXPANDABLE_BRANDCARD_CARD_HEIGHT);

        return extraHeight;
    }

    /**
     * Returns a new BrandCardView on each call.
     */
    public static class BrandCardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType scene, ADProfile profile, CardEventListener eventListener) {
            return new BrandCardView(activity, scene, profile, eventListener);
        }

    }
}
