/*
 * Builds an expandable video ad card with an app panel under the video: the shared video,
 * sound-bar, countdown and cover views are stacked, and a tappable panel below them shows the app
 * name and description taken from the ad profile. onContentAdded lays out all views and registers
 * progress callbacks that the base class drives during playback. getContentHeight reports the
 * cover height scaled to the body width plus the fixed panel height. Cards are built only through
 * the nested factory, because the constructor is private.
 */
package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

public class AppCardView extends ExpandableVideoAd {

    /**
     * Private, so AppCardFactory is the only way to create one.
     */
    private AppCardView(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout content) {
        super.onContentAdded(content);

        // createVideoLayout gives the video container id 100, which the panel's BELOW rule relies
        // on; the cover, sound bars and countdown come from the shared base helpers.
        RelativeLayout videoLayout = createVideoLayout(videoView);
        thumbnail = createCoverView();
        renderer = createAudioWaveView();
        countdownView = createCountdownView();

        LayoutParams params = new LayoutParams(bodySizes.getSize(EXPANDABLE_BODY_WIDTH),
                        bodySizes.getSize(EXPANDABLE_APPCARD_CARD_HEIGHT));
        // Places the panel under the video container (id 100), so both must be children of the
        // same RelativeLayout.
        params.addRule(RelativeLayout.BELOW, 100);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(params);
        cardLayout.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
        cardLayout.setOnClickListener(clickListener);
        // Swaps between the pressed and normal background images. Because it returns true for
        // every event, it consumes the whole gesture and the view's own click handling never runs,
        // so the click is delivered by calling clickListener directly on ACTION_UP.
        cardLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.setBackgroundDrawable(resources.getDrawable("btn_download_at.jpg"));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    view.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                    clickListener.onClick(view);
                    break;
                }
                // A cancelled gesture restores the normal image without counting as a click.
                case MotionEvent.ACTION_CANCEL: {
                    view.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                    break;
                }
                }
                return true;
            }
        });

        LayoutParams textAreaParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textAreaParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textAreaParams.leftMargin = bodySizes.getSize(EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        textArea = new LinearLayout(activity);
        textArea.setOrientation(LinearLayout.VERTICAL);
        textArea.setLayoutParams(textAreaParams);

        LayoutParams appNameParams = new LayoutParams(
                bodySizes.getSize(EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
                LayoutParams.WRAP_CONTENT);
        appNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        appNameParams.leftMargin = bodySizes.getSize(EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        appNameView = new TextView(activity);
        appNameView.setId(101);
        // The name is kept to one line with an end ellipsis; the description below allows two
        // lines.
        appNameView.setSingleLine(true);
        appNameView.setEllipsize(TruncateAt.END);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(appNameParams);
        // The APP_NAME slot must hold an HtmlSpec, or this cast throws ClassCastException; only
        // its text is shown.
        HtmlSpec spec = (HtmlSpec) profile.getAsset(AssetSlot.APP_NAME);
        appNameView.setText(spec.getText());

        appDescView = new TextView(activity);
        appDescView.setMaxLines(2);
        appDescView.setEllipsize(TruncateAt.END);
        appDescView.setTextColor(MUTED_TEXT_COLOR);
        appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
        // The same cast rule applies to the APP_DESCRIPTION slot.
        spec = (HtmlSpec) profile.getAsset(AssetSlot.APP_DESCRIPTION);
        appDescView.setText(spec.getText());

        textArea.addView(appNameView);
        textArea.addView(appDescView);
        cardLayout.addView(textArea);

        // Views are added in drawing order: the cover comes after the video so it covers it until
        // hideCover runs at playback start, and the panel comes last.
        content.addView(videoLayout);
        content.addView(renderer);
        content.addView(countdownView);
        content.addView(thumbnail);
        content.addView(cardLayout);

        // onFinished needs no work here. onProgress receives the player position on each 40 ms
        // tick of the base progress loop and refreshes the countdown only while the shared player
        // is attached to this card's tag.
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

        // The renderer is registered as a ProgressCallback too, so it gets the same positions and
        // the onFinished call from onPlaybackEnded.
        listeners.add(progressListener);
        listeners.add(renderer);
    }

    @Override
    public int getContentHeight() {
        // Example: a 640x360 cover with a 720 px body gives 360 * (720 / 640) = 405, and a 150 px
        // panel makes the total 555.
        ImageAsset coverAsset = (ImageAsset) profile.getAsset(AssetSlot.COVER);
        int width = coverAsset.getWidth(), height = coverAsset.getHeight();
        // A zero-width cover would make the division below divide by zero, so 0 is returned and
        // extraHeight is left unchanged.
        if (width == 0) {
            return 0;
        }

        // The float cast keeps the scale factor fractional before the final int cast truncates;
        // the result is also stored in extraHeight.
        extraHeight = (int) (height * ((float) bodySizes.getSize(EXPANDABLE_BODY_WIDTH) / width))
                + bodySizes.getSize(EXPANDABLE_APPCARD_CARD_HEIGHT);

        return extraHeight;
    }

    /**
     * Returns a new AppCardView on each call.
     */
    public static class AppCardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType scene, ADProfile profile, CardEventListener eventListener) {
            return new AppCardView(activity, scene, profile, eventListener);
        }
    }
}
