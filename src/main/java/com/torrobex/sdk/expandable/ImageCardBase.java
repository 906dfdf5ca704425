package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

public class ImageCardBase extends AdCard {
  public static class SplashImageFactory implements CardFactory {
    @Override
    public AdCard createView(Activity activity, SceneType sceneType, ADProfile adData,
                             CardEventListener eventListener) {
      return new ImageCardBase(activity, sceneType, adData, eventListener);
    }
  }

  public ImageCardBase(Activity activity, SceneType sceneType, ADProfile adData,
                       CardEventListener eventListener) {
    super(activity, sceneType, adData, eventListener);
  }

  @Override
  public void attachTo(RelativeLayout containerView) {
    super.attachTo(containerView);
    int fixedWidth = getBodyWidth();
    int fixedHeight = getBodyHeight();
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fixedWidth,
        fixedHeight);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    FixedSizeImageView bodyImage = new FixedSizeImageView(activity, fixedWidth, fixedHeight);
    bodyImage.setScaleType(ImageView.ScaleType.FIT_START);
    bodyImage.setLayoutParams(layoutParams);
    bodyImage.setOnClickListener(clickListener);

    loadImage(ADProfile.AssetSlot.IMAGE1, bodyImage);

    containerView.addView(bodyImage);
  }
}
