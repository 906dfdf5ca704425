/*
 * Builds an ad card that shows one image centered in its parent at the content size given by
 * engageSizes. Unless the scene type is VIEW, it also adds a close button in the top-right corner
 * that calls the activity's back handler. attachTo lets the base class attach first, then loads
 * the IMAGE1 asset into a fixed-size image view. It adds the image before the button, so the
 * button is drawn on top. The nested Factory lets CardFactory callers create this card.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.LayoutScaler.LayoutKey;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.util.TouchFeedbackHelper;

public class SingleImageCard extends ImageCardBase {
    /**
     * Stays null for VIEW scenes, so attachTo must check it before adding it to the parent.
     */
    private ImageButton closeButton = null;

    // constructor
    public SingleImageCard(Activity activity, SceneType st, ADProfile ad, CardEventListener l) {
        super(activity, st, ad, l);
    }

    @Override
    protected int getBodyWidth() {
        return engageSizes.getSize(LayoutKey.CONTENT_WIDTH);
    }

    @Override
    protected int getBodyHeight() {
        return engageSizes.getSize(LayoutKey.CONTENT_HEIGHT);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);

        // The same width and height size both the layout slot and the fixed-size image view, so
        // the two always match.
        int w = getBodyWidth();
        int h = getBodyHeight();

        RelativeLayout.LayoutParams ch = new RelativeLayout.LayoutParams(w, h);
        ch.addRule(RelativeLayout.CENTER_IN_PARENT);

        // create image view
        FixedSizeImageView imgView = new FixedSizeImageView(activity, w, h);
        // FIT_START keeps the aspect ratio and aligns to the top-left, so an image with a
        // different ratio leaves blank space at the bottom or right.
        imgView.setScaleType(ImageView.ScaleType.FIT_START);
        imgView.setLayoutParams(ch);
        loadImage(AssetSlot.IMAGE1, imgView);

        closeButton = createCloseButton();

        parent.addView(imgView);
        if (null != closeButton) {
            parent.addView(closeButton);
        }
    }

    private ImageButton createCloseButton() {

        ImageButton out = null;

        // VIEW scenes get no close button, and attachTo skips the returned null.
        if (adType == SceneType.VIEW) {
            return out;
        }

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        engageSizes.getSize(LayoutKey.GENERAL_CLOSE_SIZE),
                        engageSizes.getSize(LayoutKey.GENERAL_CLOSE_SIZE));
        // Together with the square GENERAL_CLOSE_SIZE params, these rules pin the button to the
        // parent's top-right corner.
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

        out.setBackgroundDrawable(resources.getDrawable("btn_single_close_nm.png"));

        // The helper gets the pressed image first, then the same normal image set just above as
        // the starting background.
        out.setOnTouchListener(TouchFeedbackHelper.createTouchListener(
                resources.getDrawable("btn_single_close_at.png"),
                resources.getDrawable("btn_single_close_nm.png")));

        return out;
    }

    /**
     * Holds no state, so each call returns a new, independent card.
     */
    public static class Factory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType st, ADProfile ad, CardEventListener listener) {
            return new SingleImageCard(activity, st, ad, listener);
        }
    }
}
