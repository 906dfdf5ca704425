package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.ScreenAdapter.LayoutElement;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.model.SceneType;

public class Splash2ImageAppinstallP extends ClickableImageCard {

    public Splash2ImageAppinstallP(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
        super(activity, type, profile, listener);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);
        addAppInfo(parent, contentSizes.getValue(LayoutElement.APPINSTALL_IMAGE_INFO_AREA_HEIGHT),
                contentSizes.getValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_WIDTH),
                contentSizes.getValue(LayoutElement.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE),
                contentSizes.getValue(LayoutElement.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE));
    }

    public static class Splash2ImageAppinstallPFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
            return new Splash2ImageAppinstallP(activity, type, profile, listener);
        }
    }
}
