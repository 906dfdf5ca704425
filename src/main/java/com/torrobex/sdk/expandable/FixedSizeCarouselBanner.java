/*
 * Builds an image carousel banner whose body is sized from the banner width and height entries of
 * the inherited bodySizes. Its Factory lets code that holds only a CardFactory create one from an
 * activity, scene type, profile and listener.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;

import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

public class FixedSizeCarouselBanner extends ImageCarouselBanner {

    /**
     * Holds no state, so each createView call returns a new banner built from the four arguments
     * unchanged.
     */
    public static class Factory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile,
                CardFactory.CardEventListener cardEventListener) {
            return new FixedSizeCarouselBanner(activity, sceneType, profile, cardEventListener);
        }
    }

    public FixedSizeCarouselBanner(Activity activity, SceneType sceneType, ADProfile profile,
            CardFactory.CardEventListener cardEventListener) {
        super(activity, sceneType, profile, cardEventListener);
    }

    /**
     * The width and height overrides read only the BANNER_WIDTH and BANNER_HEIGHT dimensions,
     * ignoring the scene type and profile.
     */
    @Override
    protected int getBodyWidth() {
        return this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_WIDTH);
    }

    @Override
    protected int getBodyHeight() {
        return this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_HEIGHT);
    }
}
