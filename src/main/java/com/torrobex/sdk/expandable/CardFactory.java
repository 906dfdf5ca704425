package com.torrobex.sdk.expandable;

import android.app.Activity;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

public interface CardFactory {
  interface CardEventListener {
    void onStart();

    void onStop();

    void onReplay();

    void onMute();

    void onUnmute();

    void onClick();

  }

  class CardEventAdapter implements CardEventListener {
    public void onStart() {}

    public void onStop() {}

    public void onReplay() {}

    public void onMute() {}

    public void onUnmute() {}

    public void onClick() {}
  }

  AdCard createView(Activity activity, SceneType sceneType, ADProfile adData, CardEventListener
      eventListener);
}
