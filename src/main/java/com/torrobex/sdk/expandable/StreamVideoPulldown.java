package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nineoldandroids.animation.ValueAnimator;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.SceneType;

/**
 * Stream video whose end card is pulled down below it the first time the video is tapped.
 */
public class StreamVideoPulldown extends ExpandableVideoAd {

    private ImageView endCard = null;

    private StreamVideoPulldown(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout content) {
        super.onContentAdded(content);

        addVideoViews(content);

        LayoutParams params = new LayoutParams(bodySizes.getSize(EXPANDABLE_BODY_WIDTH),
                bodySizes.getSize(EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT));
        params.addRule(RelativeLayout.BELOW, 100);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        endCard = new ImageView(activity);
        endCard.setScaleType(ScaleType.FIT_START);
        endCard.setLayoutParams(params);
        endCard.setOnClickListener(clickListener);
        endCard.setVisibility(transientProps.isEngaged() ? View.VISIBLE : View.GONE);
        loadImage(AssetSlot.ENDCARD1, endCard);

        content.addView(endCard);
    }

    @Override
    protected void onVideoClicked() {
        if (!transientProps.isEngaged()) {
            transientProps.setEngaged(true);
            endCard.setVisibility(View.VISIBLE);
            final int height = contentLayout.getLayoutParams().height;
            ValueAnimator pull = ValueAnimator.ofInt(0, bodySizes.getSize(EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT));
            pull.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    contentLayout.getLayoutParams().height = height + (Integer) animator.getAnimatedValue();
                    contentLayout.requestLayout();
                }
            });
            pull.setDuration(1000).start();
        }
    }

    @Override
    public int getContentHeight() {
        extraHeight = getCoverHeight()
                + (transientProps.isEngaged() ? bodySizes.getSize(EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT) : 0);
        return extraHeight;
    }

    public static class StreamVideoPulldownFactory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType scene, ADProfile profile, CardEventListener eventListener) {
            return new StreamVideoPulldown(activity, scene, profile, eventListener);
        }
    }
}
