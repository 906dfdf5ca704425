/*
 * Builds an app-promotion card: under the slideshow's image area it adds a tappable strip with the
 * app's name and a description of up to two lines. It also makes the expandable container tall
 * enough to hold both the image and the strip. attachTo first lets SlideshowCard and
 * ExpandableCard build the shaded container and the image pages. It then places the strip under
 * the white background view with id 100 that SlideshowCard adds. ExpandableCard.initContainer
 * calls getContentHeight before sizing the container, and the extraHeight it stores decides that
 * height.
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

import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

public class AppCard extends SlideshowCard {
    private static final int MUTED_TEXT_COLOR = Color.parseColor("#999999");

    public AppCard(Activity activity, SceneType st, ADProfile ad,
            CardEventListener l) {
        super(activity, st, ad, l);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);

        // card layout
        RelativeLayout.LayoutParams cl =
                new RelativeLayout.LayoutParams(
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH),
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT));
        // Id 100 is the white image background added by SlideshowCard.attachTo. super.attachTo
        // must run first so that view is already in the same parent when this rule is resolved.
        cl.addRule(RelativeLayout.BELOW, 100);
        cl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(cl);
        cardLayout.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
        cardLayout.setOnClickListener(clickListener);
        cardLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The strip shows the pressed drawable while a finger is down and goes back to the
                // normal one on release or cancel.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundDrawable(resources.getDrawable("btn_download_at.jpg"));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                        // The click is delivered here by hand because returning true below
                        // consumes every touch event, so the view's built-in click detection never
                        // runs. A cancelled gesture only restores the drawable and sends no click.
                        clickListener.onClick(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                        break;
                }

                return true;
            }
        });

        // text area
        RelativeLayout.LayoutParams ta =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        ta.addRule(RelativeLayout.CENTER_VERTICAL);
        ta.leftMargin = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        textArea = new LinearLayout(activity);
        textArea.setOrientation(LinearLayout.VERTICAL);
        textArea.setLayoutParams(ta);

        // app name
        RelativeLayout.LayoutParams nl =
                new RelativeLayout.LayoutParams(
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        nl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nl.leftMargin = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        appNameView = new TextView(activity);
        appNameView.setId(101);
        appNameView.setSingleLine(true);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(nl);

        // The cast requires the APP_NAME slot to hold an HtmlSpec; any other asset type throws
        // ClassCastException here, and the description slot below has the same requirement.
        HtmlSpec appName = (HtmlSpec)profile.getAsset(AssetSlot.APP_NAME);
        appNameView.setText(appName.getText());

        // description
        appDescView = new TextView(activity);
        // The description gets no layout params of its own, so addView gives it the LinearLayout's
        // defaults.
        appDescView.setMaxLines(2);
        appDescView.setTextColor(MUTED_TEXT_COLOR);
        appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));

        HtmlSpec desc = (HtmlSpec)profile.getAsset(AssetSlot.APP_DESCRIPTION);
        appDescView.setText(desc.getText());

        // assemble
        textArea.addView(appNameView);
        // The vertical textArea stacks its children in the order they are added, so the name sits
        // above the description.
        textArea.addView(appDescView);

        cardLayout.addView(textArea);
        parent.addView(cardLayout);
    }

    /**
     * Stores in extraHeight the height of IMAGE1 scaled to the body width, plus the card strip
     * height. initContainer turns that value into the container height. Example: a body width of
     * 600 and a 300x200 image give a ratio of 2.0 and 400 pixels, plus the strip height.
     */
    @Override
    public int getContentHeight() {
        ImageAsset image = (ImageAsset)profile.getAsset(AssetSlot.IMAGE1);
        int imgW = image.getWidth();
        int imgH = image.getHeight();

        // an image without size gives no content height
        if (imgW == 0) {
            // Returning here leaves extraHeight unchanged, which is 0 on a fresh card.
            return 0;
        }

        float containerW = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH);
        float ratio = containerW / imgW;
        // The cast to int truncates the scaled image height before the strip height is added.
        extraHeight = (int)(imgH * ratio) + bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT);

        return extraHeight;
    }

    public static class Factory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType st, ADProfile ad,
                CardEventListener listener) {
            return new AppCard(activity, st, ad, listener);
        }
    }
}
