/*
 * Builds an app-promotion card: an image at full body width on top, and under it a fixed-height
 * tappable card with a pressed/normal background that holds the app name and a short description.
 * onBuildBody lets the base class build into the container first, then creates the image and the
 * card and adds both. getBodyHeight adds the scaled image height, the card height and two vertical
 * margins, so it has to change whenever the layout here changes. The nested factory is how a
 * CardFactory caller gets an instance.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

public class AppCardBody extends ExpandableBanner {

    public AppCardBody(Activity context, SceneType type, ADProfile profile,
            CardEventListener listener) {
        super(context, type, profile, listener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {

        // Unlike the brand and image bodies, this one runs the base class build into the same
        // container before adding its own views.
        super.onBuildBody(container);

        // The image spans the full body width, and its height comes from getScaledBodyHeight for
        // the same IMAGE1 asset that getBodyHeight measures.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bodySizes.
                getSize(Dimension.EXPANDABLE_BODY_WIDTH), getScaledBodyHeight(AssetSlot.IMAGE1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = bodySizes
                .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        thumbnail = new ImageView(activity);
        // Id 100 is the anchor that the card's BELOW rule refers to; if the id changes, the card
        // is no longer placed under the image.
        thumbnail.setId(100);
        thumbnail.setBackgroundColor(Color.WHITE);
        thumbnail.setScaleType(ScaleType.FIT_XY);
        thumbnail.setLayoutParams(lp);
        thumbnail.setOnClickListener(clickListener);
        loadImage(AssetSlot.IMAGE1, thumbnail);

        lp = new RelativeLayout.LayoutParams(bodySizes
                .getSize(Dimension.EXPANDABLE_BODY_WIDTH), bodySizes
                .getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT));

        lp.addRule(RelativeLayout.BELOW, 100);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(lp);
        // The normal-state drawable; the touch listener swaps it for the pressed one while a
        // finger is down.
        bodyContainer.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
        bodyContainer.setOnClickListener(clickListener);
        // Gives press feedback by hand: the pressed drawable on ACTION_DOWN, and the normal one
        // again on ACTION_UP or ACTION_CANCEL.
        bodyContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((RelativeLayout) view)
                                .setBackgroundDrawable(resources.getDrawable("btn_download_at.jpg"));
                        break;

                    case MotionEvent.ACTION_UP:
                        ((RelativeLayout) view)
                                .setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                        // Because onTouch consumes every event, the view's own click handling
                        // never runs on a touch, so this call is what delivers the tap. A
                        // cancelled gesture restores the background without a click.
                        clickListener.onClick(view);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        ((RelativeLayout) view)
                                .setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                        break;
                }
                // Returning true also claims ACTION_DOWN, which is needed so the later UP and
                // CANCEL events reach this listener at all.
                return true;
            }
        });

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = bodySizes
                .getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);

        // A vertical stack, centred vertically in the card and inset from its left edge, that
        // holds the name above the description.
        footer = new LinearLayout(activity);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(bodySizes
                        .getSize(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);

        appNameView = new TextView(activity);
        appNameView.setId(101);
        // The name is kept to one line and capped at the text-area width.
        appNameView.setSingleLine(true);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(lp);

        // The APP_NAME asset must be an HtmlSpec; any other type throws ClassCastException here,
        // and a missing asset fails on getText.
        HtmlSpec markup = (HtmlSpec) profile.getAsset(AssetSlot.APP_NAME);
        appNameView.setText(markup.getText());

        appDescView = new TextView(activity);
        // The description wraps to at most two lines, in the base class's secondary text colour.
        appDescView.setMaxLines(2);
        appDescView.setTextColor(secondaryTextColor);
        appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySizes
                .getSize(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));

        markup = (HtmlSpec) profile.getAsset(AssetSlot.APP_DESCRIPTION);
        appDescView.setText(markup.getText());

        footer.addView(appNameView);
        footer.addView(appDescView);

        bodyContainer.addView(footer);

        container.addView(thumbnail);
        container.addView(bodyContainer);
    }

    @Override
    public int getBodyHeight() {
        ImageAsset image = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int w = image.getWidth();
        int h = image.getHeight();

        // A zero image width would divide by zero in the scale factor, so the method reports 0
        // instead.
        if (w == 0) {
            return 0;
        } else {
            // Example: a 600×300 image, a body width of 720, a card height of 150 and a margin of
            // 20 give 300 × 1.2 = 360, plus 150, plus 40, for 550. The float division keeps the
            // fraction until the final cast.
            return (int) (h * ((float) bodySizes
                        .getSize(Dimension.EXPANDABLE_BODY_WIDTH) / w))
                    + bodySizes
                    .getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT)
                    + (bodySizes
                            .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2);
        }
    }

    /**
     * Stateless factory that hands each call's arguments straight to a new AppCardBody.
     */
    public static class AppCardBodyFactory implements CardFactory {
        @Override
        public AdCard createView(Activity context, SceneType type, ADProfile profile,
                CardEventListener listener) {
            return new AppCardBody(context, type, profile, listener);
        }
    }
}
