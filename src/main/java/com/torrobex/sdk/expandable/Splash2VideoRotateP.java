package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.ScreenAdapter.LayoutElement;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.model.SceneType;

/** A portrait card that plays its landscape video in a framed slot over the cover. */
public class Splash2VideoRotateP extends ImageCoverAdView {

    public Splash2VideoRotateP(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
        super(activity, type, profile, listener);
    }

    @Override
    protected View createBackgroundView(int width, int height) {
        return super.createBackgroundView(contentSizes.getValue(LayoutElement.ROTATE_VIDEO_WIDTH),
                contentSizes.getValue(LayoutElement.ROTATE_VIDEO_HEIGHT));
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                contentSizes.getValue(LayoutElement.ROTATE_VIDEO_WIDTH), contentSizes.getValue(LayoutElement.ROTATE_VIDEO_HEIGHT));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = contentSizes.getValue(LayoutElement.ROTATE_VIDEO_MARGIN_TOP);
        backgroundView.setLayoutParams(params);
        // the video plays over the cover
        parent.removeView(backgroundView);
        parent.addView(backgroundView, parent.indexOfChild(coverView) + 1);
    }

    public static class Splash2VideoRotatePFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
            return new Splash2VideoRotateP(activity, type, profile, listener);
        }
    }
}
