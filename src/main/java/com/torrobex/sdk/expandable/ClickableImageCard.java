package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.ClickableScreenLayout.LayoutElement;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.util.TouchFeedbackHelper;

public class ClickableImageCard extends ImageCardBase {
    private ImageButton closeButton = null;

    // constructor
    public ClickableImageCard(Activity activity, SceneType st, ADProfile ad, CardEventListener l) {
        super(activity, st, ad, l);
    }

    @Override
    protected int contentWidth() {
        return clickableScreenLayout.resolve(LayoutElement.CONTENT_WIDTH);
    }

    @Override
    protected int contentHeight() {
        return clickableScreenLayout.resolve(LayoutElement.CONTENT_HEIGHT);
    }

    @Override
    public void addToLayout(RelativeLayout parent) {
        super.addToLayout(parent);

        int w = contentWidth();
        int h = contentHeight();

        RelativeLayout.LayoutParams ch = new RelativeLayout.LayoutParams(w, h);
        ch.addRule(RelativeLayout.CENTER_IN_PARENT);

        // create image view
        FixedSizeImageView imgView = new FixedSizeImageView(activity, w, h);
        imgView.setScaleType(ImageView.ScaleType.FIT_START);
        imgView.setLayoutParams(ch);
        imgView.setOnClickListener(clickListener);
        bindAsset(AssetSlot.IMAGE1, imgView);

        closeButton = createCloseButton();

        parent.addView(imgView);
        if (null != closeButton) {
            parent.addView(closeButton);
        }
    }

    private ImageButton createCloseButton() {

        ImageButton out = null;

        if (sceneType == SceneType.VIEW) {
            return out;
        }

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        clickableScreenLayout.resolve(LayoutElement.GENERAL_CLOSE_SIZE),
                        clickableScreenLayout.resolve(LayoutElement.GENERAL_CLOSE_SIZE));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        out = new ImageButton(activity);
        out.setScaleType(ImageView.ScaleType.FIT_XY);
        out.setLayoutParams(params);
        out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != activity) {
                    activity.onBackPressed();
                }
            }
        });

        out.setBackgroundDrawable(resourceLoader.loadDrawable("btn_single_close_nm.png"));

        out.setOnTouchListener(TouchFeedbackHelper.createTouchListener(
                resourceLoader.loadDrawable("btn_single_close_at.png"),
                resourceLoader.loadDrawable("btn_single_close_nm.png")));

        return out;
    }

    public static class Factory implements CardFactory {
        @Override
        public AdCard create(Activity activity, SceneType st, ADProfile ad, CardEventListener listener) {
            return new ClickableImageCard(activity, st, ad, listener);
        }
    }
}
