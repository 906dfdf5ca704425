package com.torrobex.sdk.playback;

public interface PageCallback {
    public void registerPage(int index, PageController page);

    public int getCurrentIndex();

    public void onPagesLoaded();

    public void onRequestClose();

    public void onTouchDown();

    public void onTouchUp();
}
