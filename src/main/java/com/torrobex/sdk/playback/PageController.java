package com.torrobex.sdk.playback;

public interface PageController {
    public void onShown();

    public void onHidden();

    public boolean onBackPressed();

    public boolean onCloseClicked();

    public void onPageSelected(int index);

    public void onPageScrollStateChanged(int state);
}
