package com.torrobex.sdk.expandable;

import android.app.Activity;

import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

public class FixedSizeWidgetBanner extends ImageCardBase {

    public static class Factory implements CardFactory {

        @Override
        public AdCard create(Activity activity, SceneType sceneType, ADProfile profile,
                CardFactory.CardEventListener cardEventListener) {
            return new FixedSizeWidgetBanner(activity, sceneType, profile, cardEventListener);
        }
    }

    public FixedSizeWidgetBanner(Activity activity, SceneType sceneType, ADProfile profile,
            CardFactory.CardEventListener cardEventListener) {
        super(activity, sceneType, profile, cardEventListener);
    }

    @Override
    protected int getBannerWidth() {
        return this.dimensionResolver.resolve(ScreenLayout.Dimension.BANNER_WIDTH);
    }

    @Override
    protected int getBannerHeight() {
        return this.dimensionResolver.resolve(ScreenLayout.Dimension.BANNER_HEIGHT);
    }
}
