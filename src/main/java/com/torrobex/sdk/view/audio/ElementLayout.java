/*
 * Supplies an equalizer view with pixel sizes and drawables for its bars and wave; subclasses
 * answer each abstract getter from the helpers passed in. Each constructor stores the loader and
 * scene type but only one of dimensions, images or colors, so the other two stay null and a
 * subclass may read only the helper its chosen constructor set.
 */
package com.torrobex.sdk.view.audio;

import android.graphics.drawable.Drawable;

import com.torrobex.sdk.layout.LayoutScaler;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenAdapter;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.SceneType;

public abstract class  ElementLayout {

    /**
     * Set by every constructor; concrete styles load their drawables through it.
     */
    protected ResourceLoader resources = null;

    protected ScreenLayout dimensions = null;

    protected LayoutScaler images = null;

    protected ScreenAdapter colors = null;

    protected SceneType adModel = null;

    public ElementLayout(SceneType adModel, ResourceLoader loader, ScreenLayout layout) {
        this.resources = loader;
        this.dimensions = layout;
        this.adModel = adModel;
    }

    public ElementLayout(SceneType adModel, ResourceLoader loader, LayoutScaler scaler) {
        this.resources = loader;
        this.images = scaler;
        this.adModel = adModel;
    }

    public ElementLayout(SceneType adModel, ResourceLoader loader, ScreenAdapter colors) {
        this.resources = loader;
        this.colors = colors;
        this.adModel = adModel;
    }

    public abstract int waveHeight();

    public abstract int waveMarginLeft();

    public abstract int waveMarginTop();

    /**
     * ElementView's random growth range is this value minus the minimum height minus the shadow
     * size, so it must exceed their sum.
     */
    public abstract int longBarMinHeight();

    public abstract int longBarMaxHeight();

    public abstract int longBarWidth();

    public abstract int longBarShadowSize();

    public abstract Drawable shadowTopImage();

    public abstract Drawable shadowBottomImage();

    public abstract Drawable onImage();

    public abstract Drawable offImage();

}
