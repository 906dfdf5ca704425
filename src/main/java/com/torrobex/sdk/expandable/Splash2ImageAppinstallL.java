package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.LayoutScaler.LayoutKey;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.model.SceneType;

public class Splash2ImageAppinstallL extends SingleImageCard {

    public Splash2ImageAppinstallL(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
        super(activity, type, profile, listener);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);
        addAppInfo(parent, engageSizes.getSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_HEIGHT),
                engageSizes.getSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_WIDTH),
                engageSizes.getSize(LayoutKey.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE),
                engageSizes.getSize(LayoutKey.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE));
    }

    public static class Splash2ImageAppinstallLFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
            return new Splash2ImageAppinstallL(activity, type, profile, listener);
        }
    }
}
