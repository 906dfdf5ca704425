/*
 * Builds an expandable ad card with a video area, cover image, audio wave and countdown above a
 * tappable card that shows the app name and a two-line description from the profile's text assets.
 * onBuildBody creates the shared video views first, then builds the card and its text. It adds
 * every view to the container in drawing order and registers the progress callbacks that keep the
 * countdown in step with playback. getBodyHeight reports the height the body needs by scaling the
 * cover to the body width, then adding the fixed card height and two vertical margins, so layout
 * and reported height read the same dimension.
 */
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

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

public class AppCardView2 extends VideoBody {

    /**
     * Lets the card framework build this view through CardFactory, since the view's own
     * constructor is private.
     */
    public static class AppCardViewFactory implements CardFactory {

        /**
         * @see com.torrobex.sdk.expandable.CardFactory#create(android.app.Activity, SceneType, com.torrobex.sdk.model.ADProfile, CardEventListener)
         */
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile adProfile, CardEventListener eventListener) {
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

        // The video, cover, wave and countdown views come from VideoBody helpers; they are made
        // here but added to the container only at the end, after the card exists.
        RelativeLayout videoLayout = createVideoLayout(videoTexture);
        image = createCoverView();
        audioWaveView = createAudioWaveView();
        countdownView = createCountdownView();
        // Create body layout.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(bodySizes
            .getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            bodySizes
            .getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT));
        // Places the card under the sibling whose id is 100 and centres it, at full body width and
        // the fixed app-card height.
        params2.addRule(RelativeLayout.BELOW, 100);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(params2);
        // Normal-state button image; the pressed image replaces it only while a finger is down.
        bodyContainer.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
        bodyContainer.setOnClickListener(clickListener);
        // The touch listener swaps the background between pressed and normal images and returns
        // true for every event, which consumes the gesture so the view's own click handling never
        // runs; that is why ACTION_UP calls clickListener.onClick itself.
        bodyContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundDrawable(resources.getDrawable("btn_download_at.jpg"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                    clickListener.onClick(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture restores the normal image without firing a click.
                    v.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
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
        // The footer is vertically centred in the card and indented by the same left margin used
        // for the name text.
        params3.leftMargin = bodySizes
            .getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        footer = new LinearLayout(activity);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setLayoutParams(params3);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.leftMargin = bodySizes
            .getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        appNameView = new TextView(activity);
        appNameView.setId(101);
        // The name is kept to one line and cut with an ellipsis at the end, while the description
        // below may take two lines before it is cut.
        appNameView.setSingleLine(true);
        appNameView.setEllipsize(TextUtils.TruncateAt.END);
        appNameView.setTextColor(Color.BLACK);
        // Sizes from bodySizes are raw pixels, so COMPLEX_UNIT_PX keeps Android from scaling them
        // again by screen density.
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            bodySizes
                .getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(params5);
        // The cast assumes the APP_NAME slot holds an HtmlSpec; the description slot below carries
        // the same assumption.
        HtmlSpec appName = (HtmlSpec) profile.getAsset(AssetSlot.APP_NAME);
        appNameView.setText(appName.getText());

        appDescView = new TextView(activity);
        appDescView.setMaxLines(2);
        appDescView.setEllipsize(TextUtils.TruncateAt.END);
        appDescView.setTextColor(secondaryTextColor);
        appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
        HtmlSpec appDescription = (HtmlSpec) profile.getAsset(AssetSlot.APP_DESCRIPTION);
        appDescView.setText(appDescription.getText());

        footer.addView(appNameView);
        footer.addView(appDescView);
        bodyContainer.addView(footer);
        // Later children draw on top, so the cover image sits over the video, wave and countdown,
        // and the card is added last.
        container.addView(videoLayout);
        container.addView(audioWaveView);
        container.addView(countdownView);
        container.addView(image);
        container.addView(bodyContainer);

        // Updates the countdown on each progress tick, but only while a listener is set and the
        // data source still reports this card's tag as attached; onFinished does nothing.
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

        // Both the countdown tracker and the audio wave get playback progress through this list.
        progressListeners.add(primaryTracker);
        progressListeners.add(audioWaveView);
    }

    @Override
    public int getBodyHeight() {
        // Example: a body width of 720 and a 1280x720 cover give a ratio of 0.5625 and a scaled
        // cover of 405; with a card height of 150 and a margin of 20 the result is 405 + 150 + 40
        // = 595.
        ImageAsset cover = (ImageAsset) profile
                .getAsset(AssetSlot.COVER);
        int imageWidth = cover.getWidth();
        int imageHeight = cover.getHeight();
        // A cover with no width returns 0 instead of dividing by zero.
        if (imageWidth == 0)
            return 0;
        else {
            float ratio = (float) bodySizes
                    .getSize(Dimension.EXPANDABLE_BODY_WIDTH)
                    / imageWidth;
            return (int) (imageHeight * ratio)
                    + bodySizes .getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT)
                    + bodySizes.getSize(
                            Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2;
        }

    }

}
