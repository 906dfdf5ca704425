/*
 * Maps each ad format to the factory that builds its creative card, keyed by the enum constant's
 * ordinal in a SparseArray that is filled once in the static initializer. After all mappings are
 * added, the initializer derives a set of registered ordinals from the map's keys. getFactory
 * looks a format up by ordinal, and getRegisteredTypes exposes that derived set, so both reflect
 * exactly the mappings made before the loop ran.
 */
package com.torrobex.sdk.expandable;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.torrobex.sdk.model.ADProfile.ADFormat;

public class CreativeRegistry {

  // static initialization
  private static SparseArray<CardFactory> factories = null;
  /**
   * Holds true for every ordinal that has a factory; it is rebuilt only in the static block, so a
   * later put into factories would not show up here.
   */
  private static SparseBooleanArray registeredTypes = null;
  static {
    // Each distinct ADFormat constant has its own ordinal, so no put below overwrites another;
    // SparseArray.put would replace the earlier factory if two keys ever matched.
    factories = new SparseArray<CardFactory>();

    // splash
    factories.put(ADFormat.SPLASH_IMAGE.ordinal(), new ImageCardBase.SplashImageFactory());
    factories.put(ADFormat.SPLASH_ANIMATION.ordinal(), new ImageCarouselBanner.Factory());
    factories.put(ADFormat.SPLASH_VIDEO_STICKER.ordinal(),
        new SplashStickerCard.SplashStickerFactory());
    factories.put(ADFormat.SPLASH_VIDEO_ENDCARD.ordinal(), new EndCardVideo.EndCardFactory());
    factories.put(ADFormat.SPLASH_VIDEO_SYNCHCARD.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    factories.put(ADFormat.SPLASH_VIDEO_APPCARD.ordinal(), new SplashVideoCard.SplashCardFactory());
    factories.put(ADFormat.SPLASH_WEBVIEW.ordinal(), new WebCardView.WebCardFactory());
    factories.put(ADFormat.SPLASH_VIDEO_CUSTOMCARD.ordinal(),
        new CustomVideoCard.CustomCardFactory());

    // splash2
    factories.put(ADFormat.SPLASH2_IMAGE_GENERAL_P.ordinal(), new ClickableImageCard.Factory());
    factories.put(ADFormat.SPLASH2_IMAGE_GENERAL_L.ordinal(), new SingleImageCard.Factory());
    factories.put(ADFormat.SPLASH2_VIDEO_GENERAL_P.ordinal(),
        new ImageCoverAdView.Splash2VideoGeneralPFactory());
    factories.put(ADFormat.SPLASH2_VIDEO_GENERAL_L.ordinal(),
        new VideoCoverAdView.Splash2VideoGeneralLFactory());
    factories.put(ADFormat.SPLASH2_IMAGE_APPINSTALL_P.ordinal(),
        new Splash2ImageAppinstallP.Splash2ImageAppinstallPFactory());
    factories.put(ADFormat.SPLASH2_IMAGE_APPINSTALL_L.ordinal(),
        new Splash2ImageAppinstallL.Splash2ImageAppinstallLFactory());
    factories.put(ADFormat.SPLASH2_VIDEO_APPINSTALL_L.ordinal(),
        new Splash2VideoAppinstallL.Splash2VideoAppinstallLFactory());
    factories.put(ADFormat.SPLASH2_VIDEO_ROTATE_P.ordinal(),
        new Splash2VideoRotateP.Splash2VideoRotatePFactory());
    // The game card formats reuse the same factory classes as the app-install formats, each
    // getting its own instance, so a portrait game card is built exactly like
    // SPLASH2_IMAGE_APPINSTALL_P.
    factories.put(ADFormat.SPLASH_IMAGE_GAMECARD_PORTRAIT.ordinal(),
        new Splash2ImageAppinstallP.Splash2ImageAppinstallPFactory());
    factories.put(ADFormat.SPLASH_IMAGE_GAMECARD_LANDSCAPE.ordinal(),
        new Splash2ImageAppinstallL.Splash2ImageAppinstallLFactory());
    factories.put(ADFormat.SPLASH_VIDEO_GAMECARD_LANDSCAPE.ordinal(),
        new Splash2VideoAppinstallL.Splash2VideoAppinstallLFactory());
    
    // stream
    factories.put(ADFormat.STREAM_IMAGE.ordinal(), new ImageCardBuilder.ImageCardFactory());
    factories.put(ADFormat.STREAM_IMAGE_BRANDCARD.ordinal(),
        new BrandCardBuilder.BrandCardFactory());
    factories.put(ADFormat.STREAM_IMAGE_APPCARD.ordinal(), new AppCardBuilder.AppCardFactory());
    factories.put(ADFormat.STREAM_ANIMATION.ordinal(), new SlideshowCard.Factory());
    factories.put(ADFormat.STREAM_ANIMATION_BRANDCARD.ordinal(), new BrandCard.Factory());
    factories.put(ADFormat.STREAM_ANIMATION_APPCARD.ordinal(), new AppCard.Factory());
    factories.put(ADFormat.STREAM_ANIMATION_VBRANDCARD.ordinal(),
        new CarouselCardBuilder.CarouselCardFactory());
    factories.put(ADFormat.STREAM_ANIMATION_CUSTOMCARD.ordinal(),
        new CustomCardBuilder.CustomCardFactory());
    factories.put(ADFormat.STREAM_VIDEO_APPCARD.ordinal(), new AppCardView.AppCardFactory());
    factories.put(ADFormat.STREAM_VIDEO_BRANDCARD.ordinal(), new BrandCardView.BrandCardFactory());
    factories.put(ADFormat.STREAM_VIDEO_SYNCHCARD.ordinal(),
        new StreamVideoSynchcard.StreamVideoSynchcardFactory());
    factories.put(ADFormat.STREAM_VIDEO_PULLDOWN.ordinal(),
        new StreamVideoPulldown.StreamVideoPulldownFactory());
    factories.put(ADFormat.STREAM_VIDEO_CUSTOMCARD.ordinal(), new CustomCardView.CustomCardFactory());

    // content
    factories.put(ADFormat.CONTENT_IMAGE.ordinal(), new ImageBody.ImageBodyFactory());
    factories.put(ADFormat.CONTENT_IMAGE_BRANDCARD.ordinal(),
        new BrandCardBody.BrandCardBodyFactory());
    factories.put(ADFormat.CONTENT_IMAGE_APPCARD.ordinal(), new AppCardBody.AppCardBodyFactory());
    factories.put(ADFormat.CONTENT_ANIMATION.ordinal(), new ImageRotateCard.ImageRotateCardFactory());
    factories.put(ADFormat.CONTENT_ANIMATION_BRANDCARD.ordinal(), new BrandCard2.BrandCardFactory());
    factories.put(ADFormat.CONTENT_ANIMATION_APPCARD.ordinal(), new AppCard2.AppCardFactory());
    factories.put(ADFormat.CONTENT_ANIMATION_VBRANDCARD.ordinal(),
        new VerticalBrandCard.VerticalBrandCardFactory());
    factories.put(ADFormat.CONTENT_ANIMATION_CUSTOMCARD.ordinal(), new CustomCard.CustomCardFactory());
    factories.put(ADFormat.CONTENT_VIDEO_APPCARD.ordinal(), new AppCardView2.AppCardViewFactory());
    factories.put(ADFormat.CONTENT_VIDEO_BRANDCARD.ordinal(),
        new BrandCardView2.BrandCardViewFactory());
    factories.put(ADFormat.CONTENT_VIDEO_SYNCHCARD.ordinal(),
        new VideoSyncCardView.VideoSyncCardViewFactory());
    factories.put(ADFormat.CONTENT_VIDEO_PULLDOWN.ordinal(), new EndCardView.EndCardViewFactory());
    factories.put(ADFormat.CONTENT_VIDEO_CUSTOMCARD.ordinal(), new CustomCardView2.CustomCardViewFactory());

    // banner
    factories.put(ADFormat.BANNER_IMAGE.ordinal(), new FixedSizeWidgetBanner.Factory());
    factories.put(ADFormat.BANNER_ANIMATION.ordinal(), new FixedSizeCarouselBanner.Factory());
    factories.put(ADFormat.BANNER_VIDEO_SYNCHCARD.ordinal(), new VideoEndcardBanner.Factory());

    // This must run after every factories.put above, because it copies the key set at that moment.
    registeredTypes = new SparseBooleanArray();
    // SparseArray keeps keys sorted, so keyAt walks ordinals in ascending order; with the 45
    // mappings above, the set ends up holding 45 true entries.
    for (int i = 0; i < factories.size(); i++) {
      registeredTypes.put(factories.keyAt(i), true);
    }
  }

  /**
   * Returns null when the format has no mapping, since SparseArray.get yields null for a missing
   * key, so callers must handle unsupported formats; a null adFormat throws NullPointerException
   * on the ordinal call.
   */
  public static CardFactory getFactory(ADFormat adFormat) {
    return factories.get(adFormat.ordinal());
  }

  /**
   * Returns the shared instance itself rather than a copy, so any put or delete by a caller
   * changes what every later caller sees.
   */
  public static SparseBooleanArray getRegisteredTypes() {
    return registeredTypes;
  }
}
