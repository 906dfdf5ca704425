package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ConfigKey;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;

import java.util.ArrayList;

/**
 * Stream video with a card below it whose image changes at the presentation times of the end cards.
 */
public class StreamVideoSynchcard extends ExpandableVideoAd {

    private static final AssetSlot[] END_CARDS = { AssetSlot.ENDCARD1, AssetSlot.ENDCARD2, AssetSlot.ENDCARD3 };
    private static final ConfigKey[] TIMES = { ConfigKey.PRESENTATION_TIME1, ConfigKey.PRESENTATION_TIME2, ConfigKey.PRESENTATION_TIME3 };

    private ArrayList<Integer> presentationTimes = new ArrayList<Integer>();
    private ArrayList<ImageView> cards = new ArrayList<ImageView>();

    /**
     * Private: instances come only from StreamVideoSynchcardFactory.
     */
    private StreamVideoSynchcard(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);

        for (int i = 0; i < END_CARDS.length; i++) {
            if (profile.hasAsset(END_CARDS[i])) {
                // Times and cards stay index-aligned because both skip missing end cards in the
                // same slot order.
                presentationTimes.add(profile.getConfigValue(TIMES[i]));
            }
        }
        // a card without a time gets its share of the video
        int duration = ((VideoAsset) profile.getAsset(AssetSlot.VIDEO)).getDuration();
        // The first card keeps its own time. Example: a video of duration 30000 with three cards
        // whose second and third times are 0 gives 10000 and 20000.
        for (int i = 1; i < presentationTimes.size(); i++) {
            if (presentationTimes.get(i) == 0) {
                presentationTimes.set(i, duration * i / presentationTimes.size());
            }
        }
    }

    @Override
    protected void onContentAdded(RelativeLayout content) {
        super.onContentAdded(content);

        addVideoViews(content);

        LayoutParams params = new LayoutParams(bodySizes.getSize(EXPANDABLE_BODY_WIDTH),
                bodySizes.getSize(EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT));
        params.addRule(RelativeLayout.BELOW, 100);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(params);
        cardLayout.setBackgroundColor(Color.WHITE);
        for (AssetSlot slot : END_CARDS) {
            if (profile.hasAsset(slot)) {
                ImageView card = new ImageView(activity);
                card.setScaleType(ScaleType.FIT_START);
                card.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                card.setOnClickListener(clickListener);
                loadImage(slot, card);
                cards.add(card);
                cardLayout.addView(card);
            }
        }
        // At first only a card whose time is 0 is shown.
        showCardAt(0);

        content.addView(cardLayout);
        listeners.add(new ProgressCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(int position) {
                showCardAt(position);
            }
        });
    }

    // shows the last card whose time has come, none before the first one
    private void showCardAt(int position) {
        for (int i = 0; i < cards.size(); i++) {
            // This assumes ascending times. With times 0, 10000 and 20000, position 15000 shows
            // only the second card.
            boolean current = presentationTimes.get(i) <= position
                    && (i + 1 == cards.size() || presentationTimes.get(i + 1) > position);
            cards.get(i).setVisibility(current ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPlaybackEnded() {
        super.onPlaybackEnded();
        showCardAt(0);
    }

    @Override
    public int getContentHeight() {
        // This also stores the height in extraHeight as a side effect.
        extraHeight = getCoverHeight() + bodySizes.getSize(EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT);
        return extraHeight;
    }

    public static class StreamVideoSynchcardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType scene, ADProfile profile, CardEventListener eventListener) {
            return new StreamVideoSynchcard(activity, scene, profile, eventListener);
        }
    }
}
