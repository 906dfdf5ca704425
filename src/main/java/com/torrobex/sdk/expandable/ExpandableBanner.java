/*
 * Builds a white, padded banner frame holding one bordered container, and leaves the body content
 * to subclasses. attachTo runs the base attach, pads the host layout, sizes the container to the
 * full width and to getBodyHeight, and adds it. It then passes the container to onBuildBody, so
 * subclasses fill a container that is already in the layout. The protected view and player fields
 * start null for subclasses to fill. getScaledBodyHeight lets subclasses size a body to the aspect
 * ratio of an image or video asset.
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

import com.torrobex.sdk.ContentADHelper;
import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.view.audio.ElementView;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

import java.util.ArrayList;

public class ExpandableBanner extends AdCard {

    protected static final int secondaryTextColor = Color.parseColor("#999999");

    final String backgroundColor = "#FFFFFF";

    /**
     * Taken in the constructor from the tracker tied to the creating activity, so it is set before
     * attachTo can run.
     */
    protected VideoPlayer dataSource = null;

    protected RelativeLayout container = null;

    protected ImageView thumbnail = null;
    protected ArrayList<View> thumbnailViews = null;

    protected RelativeLayout bodyContainer = null;

    protected TextureView videoTexture = null;
    protected Surface videoSurface = null;

    protected ImageView image = null;
    protected ElementView audioWaveView = null;
    protected TextView countdownView = null;
    protected ImageView iconView = null;
    protected TextView subtitleView = null;

    protected LinearLayout footer = null;
    protected TextView appNameView = null;
    protected TextView appDescView = null;

    /**
     * Stays null until setTransientProperties is called.
     */
    protected ContentADHelper.TransientProperties transientProperties = null;

    public ExpandableBanner(Activity activity, SceneType sceneType, ADProfile profile,
            CardFactory.CardEventListener cardEventListener) {
        super(activity, sceneType, profile, cardEventListener);
        this.dataSource = EventTracker.getInstance(activity).getVideoPlayer();
    }

    public void setTransientProperties(ContentADHelper.TransientProperties transientProperties) {
        this.transientProperties = transientProperties;
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);

        // Set container
        this.container = new RelativeLayout(this.activity);

        // Set layout
        layout.setBackgroundColor(Color.parseColor(this.backgroundColor));

        // The same padding is used top and bottom, and the same padding left and right, so the
        // container is inset evenly inside the host layout.
        int topAndBottom = this.bodySizes
                .getSize(ScreenLayout.Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_TOP_BOTTOM);
        int leftAndRight = this.bodySizes
                .getSize(ScreenLayout.Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_LEFT_RIGHT);
        layout.setPadding(leftAndRight, topAndBottom, leftAndRight, topAndBottom);

        // Width fills the padded layout; height comes from getBodyHeight, which subclasses
        // override.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, this.getBodyHeight());

        this.container.setLayoutParams(params);
        this.container.setBackgroundDrawable(resources.getDrawable("article_border.9.png"));

        layout.addView(this.container);

        // Runs after the container is added so subclasses build into a view that already has its
        // parent; the base version adds nothing.
        this.onBuildBody(this.container);
    }

    // Override this method to specify the body height
    public int getBodyHeight() {
        // Default container height, passed as a pixel size to the layout params.
        return 300;
    }

    protected void onBuildBody(RelativeLayout container) {

    }

    /**
     * Scales the asset to the body width while keeping its aspect ratio: a 1280x720 video with a
     * body width of 640 gives 720*640/1280 = 360. Returns 0 for assets that are neither image nor
     * video, and for a zero width, which would otherwise divide by zero.
     */
    protected int getScaledBodyHeight(ADProfile.AssetSlot assetSlot) {
        ADProfile.Asset asset = this.profile.getAsset(assetSlot);
        int width = 0;
        int height = 0;

        if (asset.getType() == ADProfile.Asset.AssetType.IMAGE) {
            ADProfile.ImageAsset image = (ADProfile.ImageAsset) asset;
            width = image.getWidth();
            height = image.getHeight();
        } else if (asset.getType() == ADProfile.Asset.AssetType.VIDEO) {
            ADProfile.VideoAsset video = (ADProfile.VideoAsset) asset;
            width = video.getWidth();
            height = video.getHeight();
        } else {
            return 0;
        }

        if (width == 0) {
            return 0;
        }

        int destWidth = this.bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH);
        int destHeight = (int) ((float) (height * destWidth) / width);
        return destHeight;
    }
}
