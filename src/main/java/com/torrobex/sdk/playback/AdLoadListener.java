package com.torrobex.sdk.playback;

import com.torrobex.sdk.model.ADProfile;

public interface AdLoadListener {
    public void onADLoaded(String filePath, ADProfile ad);

    public void onFailed(ADProfile ad, int code);
}
