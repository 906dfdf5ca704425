/*
 * Builds an expandable ad card with an image on top and a tappable panel under it that shows the
 * app name and description. onContentAdded creates the views, sizes them from bodySizes and adds
 * them to primaryLayout. The panel is placed under the image by the image's id. getContentHeight
 * reports the scaled IMAGE1 height plus the fixed panel height, and caches it in extraHeight. The
 * nested factory lets callers create this card through the CardFactory interface.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

/**
 * Expandable appcard type
 */
public class AppCardBuilder extends ExpandableCard {

    public AppCardBuilder(Activity context, SceneType sceneType, ADProfile adProfile,
                              CardEventListener eventListener) {
        super(context, sceneType, adProfile, eventListener);
    }


    @Override
    protected void onContentAdded(RelativeLayout primaryLayout) {
        super.onContentAdded(primaryLayout);
        // Initialize and attached image
        RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                getImageHeight(AssetSlot.IMAGE1));

        // Anchors the image under whichever view holds id 1000 in the same RelativeLayout. Its
        // height comes from getImageHeight(IMAGE1), not from the raw asset size.
        imageLayoutParam.addRule(RelativeLayout.BELOW, 1000);
        imageLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imageView = new ImageView(activity);
        // Id 100 is what the panel's BELOW rule points at, so changing this id means changing that
        // rule too.
        imageView.setId(100);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageLayoutParam);
        imageView.setOnClickListener(clickListener);

        loadImage(AssetSlot.IMAGE1, imageView);

        // Initialize appcard_cardLayout
        RelativeLayout.LayoutParams cardLayout_param = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT));
        // Stacks the panel directly under the image (id 100), so the content reads image first,
        // then the panel.
        cardLayout_param.addRule(RelativeLayout.BELOW, 100);
        cardLayout_param.addRule(RelativeLayout.CENTER_HORIZONTAL);

        cardLayout = new RelativeLayout(activity);
        cardLayout.setLayoutParams(cardLayout_param);

        cardLayout.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
        cardLayout.setOnClickListener(clickListener);
        // Swaps the panel background while a finger is down and restores it on release or cancel.
        // Without the CANCEL case, a gesture taken over by a parent would leave the pressed
        // drawable showing.
        cardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundDrawable(resources.getDrawable("btn_download_at.jpg"));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                        // The listener returns true, so the view's own touch handling never runs
                        // and its OnClickListener would not fire from a tap. The click is
                        // therefore forwarded here by hand on release.
                        clickListener.onClick(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundDrawable(resources.getDrawable("btn_download_nm.jpg"));
                        break;
                }

                // Consuming every event keeps the later UP and CANCEL events of the gesture coming
                // to this listener after DOWN.
                return true;
            }
        });

        // Initialize appcard_cardLayout_appNameLayout
        RelativeLayout.LayoutParams textArea_Param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the name and description block vertically within the fixed-height panel.
        textArea_Param.addRule(RelativeLayout.CENTER_VERTICAL);
        textArea_Param.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        textArea = new LinearLayout(activity);
        textArea.setOrientation(LinearLayout.VERTICAL);
        textArea.setLayoutParams(textArea_Param);


        // Initialize textViews' layout parameter
        RelativeLayout.LayoutParams textView_Param = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView_Param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textView_Param.leftMargin = bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);

        appNameView = new TextView(activity);
        appNameView.setId(101);
        appNameView.setSingleLine(true);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE));
        appNameView.setLayoutParams(textView_Param);

        // Assumes the APP_NAME slot holds an HtmlSpec; any other asset kind fails this cast with a
        // ClassCastException.
        HtmlSpec appNameSpec = (HtmlSpec) profile.getAsset(AssetSlot.APP_NAME);
        appNameView.setText(appNameSpec.getText());

        appDescView = new TextView(activity);
        // The description is capped at two lines so it fits within the fixed panel height.
        appDescView.setMaxLines(2);
        appDescView.setTextColor(MUTED_TEXT_COLOR);
        appDescView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE));

        HtmlSpec appDescSpec = (HtmlSpec) profile.getAsset(AssetSlot.APP_DESCRIPTION);
        appDescView.setText(appDescSpec.getText());

        textArea.addView(appNameView);
        textArea.addView(appDescView);

        cardLayout.addView(textArea);
        primaryLayout.addView(imageView);
        primaryLayout.addView(cardLayout);
    }

    @Override
    public int getContentHeight () {
        // Scales IMAGE1 to body width and adds the panel height. For example, a 1200x600 image
        // with a body width of 720 gives a ratio of 0.6, so 360 plus the card height. A zero width
        // returns 0 before the division.
        ImageAsset origAsset = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int origW = origAsset.getWidth();
        int origH = origAsset.getHeight();
        if (origW == 0) {
            return 0;
        }

        float ratio = (float) bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH) / (float) origW;
        extraHeight = (int) (origH * ratio) + bodySizes.getSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT);
        return extraHeight;
    }

    /**
     * Stateless factory that creates a new AppCardBuilder for each call.
     */
    public static class AppCardFactory implements CardFactory {
        @Override
        public AdCard createView(Activity context,
                                         SceneType sceneType, ADProfile adProfile,
                                         CardEventListener eventListener) {
            return new AppCardBuilder(context, sceneType, adProfile, eventListener);
        }
    }
}
