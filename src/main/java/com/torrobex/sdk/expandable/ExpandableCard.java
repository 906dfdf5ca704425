/*
 * Base for the expandable ad cards: it builds a grey content container framed by four nine-patch
 * shadow views. The container is sized from the body dimensions plus a content height that
 * subclasses supply. attachTo sizes the container, applies padding, adds the shadows, adds the
 * container to the parent and then calls the onContentAdded hook. Subclasses report their height
 * by setting extraHeight inside getContentHeight, which initContainer calls just before
 * computeHeight reads it. computeHeight also sets borderSize, which the shadow sizes and
 * SlideshowCard's image margin depend on.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.Asset;
import com.torrobex.sdk.model.ADProfile.Asset.AssetType;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.view.audio.ElementView;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

import java.util.ArrayList;

public class ExpandableCard extends AdCard {
    protected static final int MUTED_TEXT_COLOR = Color.parseColor("#999999");

    final String backgroundColorHex = "#E7E7E7";
    /**
     * Taken in the constructor from the EventTracker instance for this activity.
     */
    protected VideoPlayer dataHelper = null;
    protected RelativeLayout contentLayout = null;
    protected View shadowTop, shadowBottom, shadowLeft, shadowRight = null;
    protected ImageView imageView = null;
    protected ArrayList<View> pages = null;
    protected RelativeLayout cardLayout = null;
    protected TextureView videoView = null;
    protected Surface surface = null;
    protected ImageView thumbnail = null;
    protected ElementView renderer = null;
    protected TextView countdownView = null;
    protected ImageView iconView = null;
    protected TextView infoView = null;
    protected LinearLayout textArea = null;
    protected TextView appNameView = null;
    protected TextView appDescView = null;
    protected StreamHelper.TransientProperties transientProps = null;

    /**
     * Set by computeHeight; it stays 0 until attachTo has sized the container.
     */
    protected int borderSize = 0;
    /**
     * Height of the ad content in pixels. Subclass getContentHeight overrides write it, and
     * computeHeight and the side shadows read it.
     */
    protected int extraHeight = 0;

    // constructor
    public ExpandableCard(Activity activity, SceneType st, ADProfile ad, CardEventListener l) {
        super(activity, st, ad, l);
        dataHelper = EventTracker.getInstance(activity).getVideoPlayer();
    }

    public void setTransientProperties(StreamHelper.TransientProperties tp) {
        transientProps = tp;
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);

        // container for ad content
        contentLayout = new RelativeLayout(activity);

        initContainer();
        applyPadding();

        contentLayout.setBackgroundColor(Color.parseColor(backgroundColorHex));

        addShadows();

        parent.addView(contentLayout);

        onContentAdded(contentLayout);
    }

    protected void initContainer() {
        // subclasses update extraHeight here, before the height is computed
        getContentHeight();
        // The width fills the parent; the height is the fixed value from computeHeight.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, computeHeight());
        contentLayout.setLayoutParams(params);
    }

    protected int computeHeight() {
        // As a side effect this sets borderSize, which the shadow views need, so computeHeight
        // must run before addShadows.
        borderSize = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_CONTENT_BORDER_SIZE);
        // Example: a padding of 10, a border of 4 and an extraHeight of 400 give 10*2 + 400 + 4*2
        // = 428 pixels.
        return bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING) * 2 +
                extraHeight + borderSize * 2;
    }

    protected void applyPadding() {
        int vPadding = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING);
        int hPadding = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_CONTENT_LEFT_RIGHT_PADDING);
        // The bottom padding goes through getVerticalPadding so a subclass can change it alone; by
        // default it equals the top padding.
        int bottomPadding = getVerticalPadding();
        contentLayout.setPadding(hPadding, vPadding, hPadding, bottomPadding);
    }

    protected int getVerticalPadding() {
        return bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING);
    }

    private void addShadows() {
        // The fixed ids 1000 to 4000 differ from the ids 100 and 101 that the cards also assign.
        shadowTop = createHorizontalShadow(1000, RelativeLayout.ALIGN_PARENT_TOP, "shadow_top.9.png");
        shadowBottom = createHorizontalShadow(2000, RelativeLayout.ALIGN_PARENT_BOTTOM, "shadow_bottom.9.png");
        // Each side shadow spans extraHeight plus a border at each end; the padding is not counted
        // in its height.
        shadowLeft = createVerticalShadow(3000, extraHeight, RelativeLayout.ALIGN_PARENT_LEFT, "shadow_left.9.png");
        shadowRight = createVerticalShadow(4000, extraHeight, RelativeLayout.ALIGN_PARENT_RIGHT, "shadow_right.9.png");

        contentLayout.addView(shadowTop);
        contentLayout.addView(shadowBottom);
        contentLayout.addView(shadowLeft);
        contentLayout.addView(shadowRight);
    }

    protected View createHorizontalShadow(int id, int align, String path) {
        // The top and bottom shadows span the body width plus a border on each side, and
        // borderSize is their thickness.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH) + borderSize * 2,
                        borderSize);
        params.addRule(align);
        return createShadowView(id, params, path);
    }

    protected View createVerticalShadow(int id, int contentHeight, int align, String path) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(borderSize, borderSize * 2 + contentHeight);
        params.addRule(align);
        return createShadowView(id, params, path);
    }

    private View createShadowView(int id, RelativeLayout.LayoutParams params, String path) {
        View shadow = new View(activity);
        shadow.setBackgroundDrawable(resources.getDrawable(path));
        shadow.setId(id);
        shadow.setLayoutParams(params);

        return shadow;
    }

    /**
     * Default content height. initContainer ignores this return value and reads extraHeight, which
     * this default leaves unchanged.
     */
    public int getContentHeight() {
        return 300;
    }

    /**
     * Hook called after the container has been added to the parent; it does nothing here.
     */
    protected void onContentAdded(RelativeLayout contentLayout) {
        // fill content
    }

    /**
     * Scales an image or video asset to the body width while keeping its aspect ratio. It returns
     * 0 for any other asset type or a zero width. Example: a 300x200 image with a body width of
     * 600 gives 200*600/300 = 400.
     */
    protected int getImageHeight(AssetSlot slot) {
        int w = 0;
        int h = 0;

        Asset asset = profile.getAsset(slot);
        if (asset.getType() == AssetType.IMAGE) {
            ImageAsset image = (ImageAsset)asset;
            w = image.getWidth();
            h = image.getHeight();
        } else if (asset.getType() == AssetType.VIDEO) {
            VideoAsset video = (VideoAsset)asset;
            w = video.getWidth();
            h = video.getHeight();
        } else {
            return 0;
        }
        if (w == 0) {
            return 0;
        }

        // The product h times the width is computed in int before the float division, and the cast
        // truncates the result toward zero.
        return (int) ((float) (h * bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH)) / w);
    }
}
