/*
 * Receives an ad profile once it loads, or a failure code.
 */
package com.torrobex.sdk.playback;

import com.torrobex.sdk.model.ADProfile;

public interface AdLoadListener {
    public void onADLoaded(String tag, ADProfile profile);

    public void onFailed(ADProfile profile, int code);
}
