/*
 * Builds an app ad card: the rotating image area from ImageRotateCard on top, with a tappable
 * button area under it that shows the app name and a description of up to two lines. attachTo
 * first lets the superclass build the image container, then adds the button below it.
 * getBodyHeight reports the combined height so the caller can size the body. On touch, the button
 * swaps between a normal and a pressed background and fires the shared click listener when the
 * finger is released.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;

public class AppCard2 extends ImageRotateCard {

    /**
     * Colour of the description text, parsed once when the class loads.
     */
    private static final int TEXT_COLOR = Color.parseColor("#999999");

    public AppCard2(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener listener) {
        super(context, sceneType, profile, listener);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        // The superclass call must come first, because it adds the image container with id 100
        // that the button is placed below.
        super.attachTo(layout);

        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT));
        btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // RelativeLayout resolves BELOW against siblings, so 100 refers to the image container
        // that ImageRotateCard.attachTo adds to this same layout.
        btnLp.addRule(RelativeLayout.BELOW, 100);

        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(btnLp);
        bodyContainer.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
        bodyContainer.setOnClickListener(clickListener);
        // onTouch returns true for every event, so the view's own click handling never runs; this
        // listener swaps the backgrounds and fires the click itself.
        bodyContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((RelativeLayout)v).setBackgroundDrawable(
                            resources.getDrawable("btn_download_at.jpg"));
                        break;
                    }

                    // Releasing the finger restores the normal background and calls clickListener
                    // directly, so a tap reaches the same handler as the image views.
                    case MotionEvent.ACTION_UP: {
                        ((RelativeLayout)v).setBackgroundDrawable(
                                resources.getDrawable("btn_download_nm.jpg"));
                        clickListener.onClick(v);
                        break;
                    }

                    // A cancelled gesture only restores the background and fires no click.
                    case MotionEvent.ACTION_CANCEL: {
                        ((RelativeLayout)v).setBackgroundDrawable(
                                resources.getDrawable("btn_download_nm.jpg"));
                        break;
                    }

                    default: break;
                }

                return true;
            }

        });

        // The text column wraps its content, is centred vertically in the button and is inset from
        // the left by the app-name margin.
        RelativeLayout.LayoutParams textContainerLp =
          new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textContainerLp.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainerLp.leftMargin =
          bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);

        footer = new LinearLayout(activity);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setLayoutParams(textContainerLp);

        RelativeLayout.LayoutParams appNameLp = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        appNameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        appNameLp.leftMargin =
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        appNameView = new TextView(activity);
        appNameView.setId(101);
        appNameView.setSingleLine(true);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(appNameLp);
        // APP_NAME and APP_DESCRIPTION are cast to HtmlSpec, so the profile must supply both
        // assets in that form.
        ADProfile.HtmlSpec htmlSpec =
            (ADProfile.HtmlSpec) profile.getAsset(ADProfile.AssetSlot.APP_NAME);
        appNameView.setText(htmlSpec.getText());

        appDescView = new TextView(activity);
        appDescView.setMaxLines(2);
        appDescView.setTextColor(TEXT_COLOR);
        appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));
        htmlSpec = (ADProfile.HtmlSpec) profile.getAsset(ADProfile.AssetSlot.APP_DESCRIPTION);
        appDescView.setText(htmlSpec.getText());

        footer.addView(appNameView);
        footer.addView(appDescView);
        bodyContainer.addView(footer);

        layout.addView(bodyContainer);
    }

    /**
     * The height is IMAGE1 scaled to the body width, plus the fixed button height, plus the
     * vertical margin twice. For a 600x300 image, a 720-pixel body, a 150-pixel button and a
     * 20-pixel margin: 300*1.2=360, plus 150, plus 40, giving 550. A zero image width returns 0
     * instead of dividing by it.
     */
    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profile.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0) {
            return 0;
        } else {
            return (int) ((float) imageHeight *
                ((float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth)) +
                bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT) +
                (2 * bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    /**
     * Factory that hands CardFactory callers a new AppCard2 on each call.
     */
    public static class AppCardFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new AppCard2(activity, sceneType, profile, listener);
        }
    }

}
