/*
 * Gives the equalizer its streaming-audio look: each size getter reads a STREAM_AUDIO dimension
 * from the ScreenLayout, and each image getter loads a named stream_eq PNG through the
 * ResourceLoader. Only the ScreenLayout parent constructor is used, so dimensions is set while
 * images and colors stay null.
 */
package com.torrobex.sdk.view.audio;

import android.graphics.drawable.Drawable;

import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.SceneType;

public class StreamAudioStyle extends ElementLayout {

    /**
     * layout must not be null, since every size getter calls it without a check.
     */
    public StreamAudioStyle(SceneType adModel, ResourceLoader loader, ScreenLayout layout) {
        super(adModel, loader, layout);
    }

    @Override
    public int waveHeight() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_WAVE_HEIGHT);
    }

    @Override
    public int waveMarginLeft() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_WAVE_MARGIN_LEFT);
    }

    @Override
    public int waveMarginTop() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_WAVE_MARGIN_TOP);
    }

    @Override
    public int longBarMinHeight() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
    }

    @Override
    public int longBarMaxHeight() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
    }

    @Override
    public int longBarWidth() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_LONG_BAR_WIDTH);
    }

    @Override
    public int longBarShadowSize() {
        return dimensions.getSize(Dimension.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
    }

    /**
     * Each image getter calls the loader anew; ElementView's bars ask for shadow images in
     * setStyle and for on and off images in activate and deactivate.
     */
    @Override
    public Drawable shadowTopImage() {
        return resources.getDrawable("stream_eq_shadow_top.png");
    }

    @Override
    public Drawable shadowBottomImage() {
        return resources.getDrawable("stream_eq_shadow_bottom.png");
    }

    @Override
    public Drawable onImage() {
        return resources.getDrawable("stream_eq_on.png");
    }

    @Override
    public Drawable offImage() {
        return resources.getDrawable("stream_eq_off.png");
    }

}
