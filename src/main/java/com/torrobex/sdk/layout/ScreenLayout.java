/*
 * Turns the device's display metrics into a table of pixel sizes for the layout keys listed in
 * Dimension, with values authored against a 720x1280 portrait reference screen. One shared
 * instance is built on the first getInstance call. configure then swaps width and height to
 * portrait if needed, takes scale as width divided by 720, and buckets the rounded height-to-width
 * ratio into a Ratio. applyRatioSizes writes reference values plus overrides for that bucket.
 * computeDerivedSizes then scales them in place and computes sizes that depend on other scaled
 * sizes. That order is required: the scaling multiplies whatever is stored, so it must start from
 * fresh reference values each time.
 */
package com.torrobex.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.torrobex.sdk.util.DeviceUtil;

import java.math.BigDecimal;

public class ScreenLayout {

    /**
     * Bucket reported by getRatio before configure has run; configure always replaces it with the
     * bucket for the measured screen.
     */
    private final static Ratio DEFAULT_RATIO = Ratio.RATIO_178;

    /**
     * Shared instance, created lazily inside the synchronized getInstance, so at most one is built
     * even when threads race on the first call.
     */
    private static ScreenLayout instance = null;

    /**
     * Bucket chosen by the last configure call; applyRatioSizes reads it to pick which override
     * block applies.
     */
    private Ratio ratio = DEFAULT_RATIO;
    /**
     * Display density from the metrics; only scaleTextSize uses it, on non-tablet devices.
     */
    private float density = 1f;
    /**
     * Before configure these defaults match the 720x1280 reference, which makes scale 1; after
     * configure they hold the portrait-normalised pixel size.
     */
    private int screenWidth = 720;
    private int screenHeight = 1280;
    /**
     * Ratio of actual portrait width to the 720 reference width, for example 1080 / 720 = 1.5;
     * every scaleSize call multiplies by it.
     */
    private double scale = 1;
    /**
     * Size table indexed by Dimension ordinal. The constructor allocates it and configure fills
     * it; getSize reads from it.
     */
    private int[] sizes = null;
    /**
     * Cached result of DeviceUtil.isTablet from the last configure; it switches scaleTextSize to
     * its fixed-size branch.
     */
    private boolean tablet = false;

    /**
     * Returns the shared instance, measuring the given Activity's default display only on the
     * first call. Later calls ignore their argument, so the metrics are those of the first
     * Activity unless configure is called again directly.
     */
    public static synchronized ScreenLayout getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenLayout();
            // widthPixels and heightPixels follow the current orientation, so a landscape first
            // call yields swapped values that configure then normalises.
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            instance.configure(metrics.density, metrics.widthPixels, metrics.heightPixels);
        }
        return instance;
    }

    /**
     * Sizing the array from Dimension.values() gives every constant a slot, so readSize and
     * setSize cannot index out of range. Entries stay zero until configure runs.
     */
    private ScreenLayout() {
        sizes = new int[Dimension.values().length];
    }

    /**
     * Buckets for the portrait height-to-width ratio after it is rounded to two decimals.
     * configure picks RATIO_178 for 1.78 and above, which includes screens taller than 16:9, and
     * RATIO_15 for anything below 1.60.
     */
    public enum Ratio {
        RATIO_178, // 16:9
        RATIO_167, // 5:3
        RATIO_16, // 16:10
        RATIO_15 // 3:2 and below
    }

    /**
     * Keys of the size table; each constant's ordinal is its array index. A new constant gets a
     * slot automatically but reads as 0 unless applyRatioSizes or computeDerivedSizes writes it.
     */
    public enum Dimension {
        SCREEN_WIDTH,
        SCREEN_HEIGHT,
        MO_BODY_SIDE_MARGIN,
        MO_BODY_WIDTH,
        MO_BODY_HEIGHT,
        MO_TITLE_MARGIN_TOP,
        MO_TITLE_HEIGHT,
        MO_CLOSE_BUTTON_SIZE,
        MO_PAGE_INDEX_HEIGHT,
        MO_PAGE_INDEX_ICON_SIZE,
        MO_PAGE_INDEX_ICON_MARGIN,
        SO_BODY_SIDE_MARGIN,
        SO_BODY_WIDTH,
        SO_BODY_HEIGHT,
        SO_TITLE_MARGIN_TOP,
        SO_TITLE_HEIGHT,
        SO_CLOSE_BUTTON_SIZE,
        SO_BODY_BOTTOM_MARGIN,
        FLIP_VERTICAL_MARGIN,
        FLIP_SIDE_MARGIN,
        FLIP_BODY_WIDTH,
        FLIP_BODY_HEIGHT,
        EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING,
        EXPANDABLE_CONTENT_LEFT_RIGHT_PADDING,
        EXPANDABLE_CONTENT_BORDER_SIZE,
        EXPANDABLE_CONTENT_MIDDLE_BORDER_SIZE,
        EXPANDABLE_BODY_WIDTH,
        EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN,
        EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN,
        EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN,
        EXPANDABLE_END_OF_CONTENT_PADDING_LEFT_RIGHT,
        EXPANDABLE_END_OF_CONTENT_PADDING_TOP_BOTTOM,
        EXPANDABLE_END_OF_CONTENT_BORDER_SIZE,
        EXPANDABLE_CONTENT_BORDER_WIDTH,
        EXPANDABLE_AUDIO_CONTROL_WIDTH,
        EXPANDABLE_AUDIO_CONTROL_HEIGHT,
        EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT,
        SPLASH_AUDIO_CONTROL_WIDTH,
        SPLASH_AUDIO_CONTROL_HEIGHT,
        SPLASH_REPLAY_MARGIN_TOP,
        SPLASH_REPLAY_SIZE,
        SPLASH_VIDEO_COUNTDOWN_TOP_MARGIN,
        SPLASH_VIDEO_COUNTDOWN_RIGHT_MARGIN,
        SPLASH_VIDEO_COUNTDOWN_TEXT_SIZE,
        EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN,
        EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN,
        EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE,
        MO_VIDEO_SYNCHCARD_CARD_HEIGHT,
        SO_VIDEO_SYNCHCARD_CARD_HEIGHT,        FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT,
        MO_VIDEO_SYNCHCARD_BODY_HEIGHT,
        SO_VIDEO_SYNCHCARD_BODY_HEIGHT,
        FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT,
        MO_VIDEO_CUSTOMCARD_CARD_HEIGHT,
        SO_VIDEO_CUSTOMCARD_CARD_HEIGHT,
        FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT,
        MO_VIDEO_CUSTOMCARD_BODY_HEIGHT,
        SO_VIDEO_CUSTOMCARD_BODY_HEIGHT,
        FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT,
        MO_VIDEO_APPCARD_CARD_HEIGHT,
        SO_VIDEO_APPCARD_CARD_HEIGHT,
        FLIP_VIDEO_APPCARD_CARD_HEIGHT,
        MO_VIDEO_APPCARD_BODY_HEIGHT,
        SO_VIDEO_APPCARD_BODY_HEIGHT,
        FLIP_VIDEO_APPCARD_BODY_HEIGHT,
        BANNER_WIDTH,
        BANNER_HEIGHT,
        BANNER_VIDEO_MARGIN,
        BANNER_VIDEO_PADDING,
        BANNER_VIDEO_WIDTH,
        BANNER_VIDEO_HEIGHT,
        SPLASH_APPCARD_TEXT_AREA_WIDTH,
        SPLASH_APPCARD_APPNAME_TOP_MARGIN,
        SPLASH_APPCARD_APPNAME_LEFT_MARGIN,
        SPLASH_APPCARD_APPNAME_TEXT_SIZE,
        SPLASH_APPCARD_APPDESC_TEXT_SIZE,
        EXPANDABLE_APPCARD_TEXT_AREA_WIDTH,
        EXPANDABLE_APPCARD_CARD_HEIGHT,
        EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN,
        EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN,
        EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE,
        EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE,
        EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT,
        EXPANDABLE_BRANDCARD_CARD_HEIGHT,
        EXPANDABLE_BRANDCARD_ICON_SIZE,
        EXPANDABLE_BRANDCARD_TEXT_WIDTH,
        EXPANDABLE_BRANDCARD_TEXT_SIZE,
        EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN,
        EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN,
        EXPANDABLE_VBRANDCARD_WIDTH,
        SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH,
        SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT,
        SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,
        SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,
        SPLASH_VIDEO_ROTATE_DONE_WIDTH,
        SPLASH_VIDEO_ROTATE_DONE_HEIGHT,
        SPLASH_AUDIO_WAVE_MARGIN_TOP,
        SPLASH_AUDIO_WAVE_MARGIN_LEFT,
        SPLASH_AUDIO_WAVE_HEIGHT,
        SPLASH_AUDIO_LONG_BAR_WIDTH,
        SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT,
        SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT,
        SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE,
        STREAM_AUDIO_WAVE_MARGIN_TOP,
        STREAM_AUDIO_WAVE_MARGIN_LEFT,
        STREAM_AUDIO_WAVE_HEIGHT,
        STREAM_AUDIO_LONG_BAR_WIDTH,
        STREAM_AUDIO_LONG_BAR_MIN_HEIGHT,
        STREAM_AUDIO_LONG_BAR_MAX_HEIGHT,
        STREAM_AUDIO_LONG_BAR_SHADOW_SIZE,
        CONTENT_AUDIO_WAVE_MARGIN_TOP,
        CONTENT_AUDIO_WAVE_MARGIN_LEFT,
        CONTENT_AUDIO_WAVE_HEIGHT,
        CONTENT_AUDIO_LONG_BAR_WIDTH,
        CONTENT_AUDIO_LONG_BAR_MIN_HEIGHT,
        CONTENT_AUDIO_LONG_BAR_MAX_HEIGHT,
        CONTENT_AUDIO_LONG_BAR_SHADOW_SIZE,
        SPLASH_AUDIO_TUTORIAL_SIZE,
    }

    /**
     * Returns the pixel value stored for the key after scaling and derivation. A key that is never
     * written returns 0.
     */
    public int getSize(Dimension key) {
        return readSize(key);
    }

    /**
     * Recomputes the whole table and can be called again, for example after a rotation, because
     * applyRatioSizes resets the reference values before they are scaled. Example: density 3 and
     * 1080x1920 give scale 1.5, ratio 1920/1080 = 1.7777 rounded to 1.78, and bucket RATIO_178.
     */
    public void configure(float density, int screenWidth, int screenHeight) {
        this.density = density;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // always use portrait screen
        if (screenWidth > screenHeight) {
            // The test uses the parameters, not the fields, so a 1920x1080 landscape input is
            // stored as 1080 wide and 1920 high.
            this.screenHeight = screenWidth;
            this.screenWidth = screenHeight;
        }

        // The cast avoids integer division. 1080 gives 1.5 and 480 gives about 0.667; a screen
        // narrower than 720 therefore shrinks every scaled size.
        this.scale = (double) this.screenWidth / 720;

        // Queried on every configure so that text sizing follows the current device
        // classification.
        this.tablet = DeviceUtil.isTablet();

        // Uses the normalised fields, so the ratio is always at least 1 for a positive width.
        double ratioFloat = (double) this.screenHeight / this.screenWidth;
        // Rounding to two places half-up makes 16:9 (1.7777) count as 1.78 and 5:3 (1.6667) as
        // 1.67. Unrounded values would fall just below those thresholds into the next lower
        // bucket.
        double ratio = new BigDecimal(ratioFloat).
                setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The float literal 1.78f is slightly below the double 1.78, so a rounded 1.78 passes the
        // comparison; the same holds for 1.67f. The 1.6 test uses a double literal, and 16:10
        // rounds to exactly 1.6.
        if (ratio >= 1.78f) {
            this.ratio = Ratio.RATIO_178;
        } else if (ratio >= 1.67f) {
            this.ratio = Ratio.RATIO_167;
        } else if (ratio >= 1.6) {
            this.ratio = Ratio.RATIO_16;
        }else {
            this.ratio = Ratio.RATIO_15;
        }

        // applyRatioSizes needs this.ratio, and computeDerivedSizes needs both the fresh reference
        // values and the new scale, so these calls must stay in this order and after the fields
        // above are set.
        this.applyRatioSizes();
        this.computeDerivedSizes();
    }

    /**
     * Plain array read by ordinal. The value is whatever the last write left, so reading a key
     * before computeDerivedSizes scales it returns the reference value.
     */
    private int readSize(Dimension key) {
        return sizes[key.ordinal()];
    }

    private void setSize(Dimension key, int value) {
        sizes[key.ordinal()] = value;
    }

    /**
     * Multiplies the stored value in place and floors it. For example, 80 at scale 1.5 becomes
     * 120, and 20 at scale 0.667 becomes 13. A second call on the same key would compound the
     * scale, so each key is scaled once per configure.
     */
    private void scaleSize(Dimension key) {
        int value = (int) Math.floor(sizes[key.ordinal()] * scale);
        sizes[key.ordinal()] = value;
    }

    // text sizes are halved and then scaled by density, damped on screens narrower than 720px
    private void scaleTextSize(Dimension key) {
        // Reference text sizes are halved before multiplying, so at density 2 and scale of at
        // least 1 the reference number comes back unchanged.
        int value = sizes[key.ordinal()];
        // Tablets skip density and scale entirely: halving and then doubling returns the reference
        // value, for example 27 to 13.5 to 27.
        if (tablet) {
            int scaledTextSize = (int) Math.floor(((float) value / 2) * 2f);
            sizes[key.ordinal()] = scaledTextSize;
        } else {
            // At or above the 720 reference width only density counts, so a wider screen does not
            // enlarge text further. Example: 28 at density 3 gives 14 * 3 = 42.
            if (scale >= 1) {
                int scaledTextSize = (int) Math.floor(((float) value / 2) * density);
                sizes[key.ordinal()] = scaledTextSize;
            } else {
                // Damping factor between 0.75, as scale approaches 0, and 1, at scale 1. Example:
                // scale 0.667 gives ((0.833 + 1) / 2 + 1) / 2 = 0.917, so 28 at density 1.5
                // becomes floor(14 * 1.5 * 0.917) = 19.
                double modifyScale = (((scale + 1) / 2f) + 1) / 2;
                int scaledTextSize =
                        (int) Math.floor(((float) value / 2) * density * modifyScale);
                sizes[key.ordinal()] = scaledTextSize;
            }
        }
    }

    /**
     * Bucket from the last configure, or RATIO_178 if configure has not run.
     */
    public Ratio getRatio() {
        return this.ratio;
    }

    /**
     * Writes every base size in 720x1280 reference units, then overwrites selected keys for the
     * current bucket. RATIO_178 has no override block, so it uses the base values unchanged.
     * Because this runs at the start of each configure, the earlier scaled values are discarded
     * before scaling begins again.
     */
    private void applyRatioSizes() {
        // Reference screen size; computeDerivedSizes replaces both entries with the real pixel
        // size.
        setSize(Dimension.SCREEN_WIDTH,720);
        setSize(Dimension.SCREEN_HEIGHT,1280);

        setSize(Dimension.MO_TITLE_MARGIN_TOP,50);
        setSize(Dimension.MO_TITLE_HEIGHT,80);
        setSize(Dimension.MO_BODY_SIDE_MARGIN,20);
        setSize(Dimension.MO_CLOSE_BUTTON_SIZE,80);
        setSize(Dimension.MO_PAGE_INDEX_HEIGHT,130);
        setSize(Dimension.MO_PAGE_INDEX_ICON_SIZE,24);
        setSize(Dimension.MO_PAGE_INDEX_ICON_MARGIN,18);

        setSize(Dimension.SO_TITLE_MARGIN_TOP,90);
        setSize(Dimension.SO_TITLE_HEIGHT,80);
        setSize(Dimension.SO_BODY_SIDE_MARGIN,20);
        setSize(Dimension.SO_CLOSE_BUTTON_SIZE,80);
        setSize(Dimension.SO_BODY_BOTTOM_MARGIN,90);

        setSize(Dimension.EXPANDABLE_BODY_WIDTH,680);

        setSize(Dimension.EXPANDABLE_CONTENT_BORDER_WIDTH, 1);
        setSize(Dimension.EXPANDABLE_CONTENT_BORDER_SIZE,3);
        setSize(Dimension.EXPANDABLE_CONTENT_MIDDLE_BORDER_SIZE,2);
        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_LEFT_RIGHT,10);
        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_TOP_BOTTOM,50);
        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_BORDER_SIZE,10);

        setSize(Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING,10);
        setSize(Dimension.EXPANDABLE_CONTENT_LEFT_RIGHT_PADDING,18);

        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN,20);
        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN,28);
        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN,28);

        setSize(Dimension.FLIP_VERTICAL_MARGIN,57);
        setSize(Dimension.FLIP_SIDE_MARGIN,20);
        setSize(Dimension.FLIP_BODY_WIDTH,680);
        setSize(Dimension.FLIP_BODY_HEIGHT,1020);

        setSize(Dimension.SPLASH_VIDEO_COUNTDOWN_TOP_MARGIN,20);
        setSize(Dimension.SPLASH_VIDEO_COUNTDOWN_RIGHT_MARGIN,20);
        setSize(Dimension.SPLASH_VIDEO_COUNTDOWN_TEXT_SIZE,32);

        setSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN,15);
        setSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN,12);
        setSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE,26);

        setSize(Dimension.SPLASH_AUDIO_CONTROL_WIDTH,180);
        setSize(Dimension.SPLASH_AUDIO_CONTROL_HEIGHT,100);
        setSize(Dimension.EXPANDABLE_AUDIO_CONTROL_WIDTH,90);
        setSize(Dimension.EXPANDABLE_AUDIO_CONTROL_HEIGHT,60);

        setSize(Dimension.SPLASH_REPLAY_MARGIN_TOP,380);
        setSize(Dimension.SPLASH_REPLAY_SIZE,110);

        setSize(Dimension.SPLASH_APPCARD_TEXT_AREA_WIDTH,400);
        setSize(Dimension.SPLASH_APPCARD_APPNAME_TOP_MARGIN,30);
        setSize(Dimension.SPLASH_APPCARD_APPNAME_LEFT_MARGIN,30);
        setSize(Dimension.SPLASH_APPCARD_APPNAME_TEXT_SIZE,28);
        setSize(Dimension.SPLASH_APPCARD_APPDESC_TEXT_SIZE,26);

        setSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT,164);
        setSize(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH,393);
        setSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN,20);
        setSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN,30);
        setSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE,28);
        setSize(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE,26);

        setSize(Dimension.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT,100);

        setSize(Dimension.BANNER_WIDTH,720);
        setSize(Dimension.BANNER_HEIGHT,140);

        setSize(Dimension.BANNER_VIDEO_MARGIN,10);
        setSize(Dimension.BANNER_VIDEO_PADDING,1);
        setSize(Dimension.BANNER_VIDEO_WIDTH,212);
        setSize(Dimension.BANNER_VIDEO_HEIGHT,118);

        setSize(Dimension.EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT,103);
        setSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH,340);
        setSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT, 123);
        setSize(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE, 92);
        setSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH, 525);
        setSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE, 28);
        setSize(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN, 20);
        setSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN, 133);

        setSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH, 600);
        setSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT, 340);
        setSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 300);
        setSize(Dimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 430);
        setSize(Dimension.SPLASH_VIDEO_ROTATE_DONE_WIDTH, 80);
        setSize(Dimension.SPLASH_VIDEO_ROTATE_DONE_HEIGHT, 140);

        setSize(Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        setSize(Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        setSize(Dimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);

        setSize(Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
        setSize(Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
        setSize(Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);

        setSize(Dimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        setSize(Dimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);

        setSize(Dimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        setSize(Dimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);

        // The MO and SO card body heights set here are recomputed in computeDerivedSizes from body
        // height minus card height. The FLIP body heights keep these values, scaled.
        setSize(Dimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 850);
        setSize(Dimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
        setSize(Dimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);

        setSize(Dimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 170);
        setSize(Dimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
        setSize(Dimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);

        setSize(Dimension.SPLASH_AUDIO_WAVE_MARGIN_TOP, 10);
        setSize(Dimension.SPLASH_AUDIO_WAVE_MARGIN_LEFT, 15);
        setSize(Dimension.SPLASH_AUDIO_WAVE_HEIGHT, 50);
        setSize(Dimension.SPLASH_AUDIO_LONG_BAR_WIDTH, 20);
        setSize(Dimension.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT, 10);
        setSize(Dimension.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT, 40);
        setSize(Dimension.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE, 5);

        setSize(Dimension.STREAM_AUDIO_WAVE_MARGIN_TOP, 12);
        setSize(Dimension.STREAM_AUDIO_WAVE_MARGIN_LEFT, 12);
        setSize(Dimension.STREAM_AUDIO_WAVE_HEIGHT, 40);
        setSize(Dimension.STREAM_AUDIO_LONG_BAR_WIDTH, 14);
        setSize(Dimension.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT, 8);
        setSize(Dimension.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT, 30);
        setSize(Dimension.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE, 5);

        setSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_TOP, 28);
        setSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_LEFT, 28);
        setSize(Dimension.CONTENT_AUDIO_WAVE_HEIGHT, 40);
        setSize(Dimension.CONTENT_AUDIO_LONG_BAR_WIDTH, 14);
        setSize(Dimension.CONTENT_AUDIO_LONG_BAR_MIN_HEIGHT, 8);
        setSize(Dimension.CONTENT_AUDIO_LONG_BAR_MAX_HEIGHT, 30);
        setSize(Dimension.CONTENT_AUDIO_LONG_BAR_SHADOW_SIZE, 5);
        setSize(Dimension.SPLASH_AUDIO_TUTORIAL_SIZE, 160);

        // for ratio 5/3
        if (this.ratio == Ratio.RATIO_167) {
            // An override block touches only the keys it lists; every other key keeps the base
            // value written above.
            setSize(Dimension.MO_TITLE_MARGIN_TOP,30);
            setSize(Dimension.MO_PAGE_INDEX_HEIGHT,102);
            setSize(Dimension.MO_BODY_SIDE_MARGIN,30);

            setSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
            setSize(Dimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 400);

            setSize(Dimension.FLIP_VERTICAL_MARGIN,18);
            setSize(Dimension.SO_TITLE_MARGIN_TOP,51);
            setSize(Dimension.SO_BODY_BOTTOM_MARGIN,51);
            setSize(Dimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
            setSize(Dimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
            setSize(Dimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);

            setSize(Dimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 855);
            setSize(Dimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
            setSize(Dimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);

            setSize(Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
            setSize(Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);

            setSize(Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 855);
            setSize(Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);

            setSize(Dimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
            setSize(Dimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);

            setSize(Dimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 855);
            setSize(Dimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
            setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);

            setSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_LEFT, 36);

            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN, 23);

            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN, 18);
            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN, 23);

        } else if (this.ratio == Ratio.RATIO_16) {
            setSize(Dimension.MO_TITLE_MARGIN_TOP, 50);
            setSize(Dimension.MO_TITLE_HEIGHT, 0);
            setSize(Dimension.MO_PAGE_INDEX_HEIGHT, 112);
            setSize(Dimension.MO_BODY_SIDE_MARGIN, 30);

            setSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
            setSize(Dimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 340);

            setSize(Dimension.FLIP_VERTICAL_MARGIN,12);
            setSize(Dimension.FLIP_SIDE_MARGIN,43);
            setSize(Dimension.FLIP_BODY_WIDTH,634);
            setSize(Dimension.FLIP_BODY_HEIGHT,950);

            setSize(Dimension.SO_TITLE_MARGIN_TOP, 26);
            setSize(Dimension.SO_BODY_BOTTOM_MARGIN, 26);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);

            setSize(Dimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
            setSize(Dimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
            setSize(Dimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 158);

            setSize(Dimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 785);
            setSize(Dimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 780);
            setSize(Dimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 792);

            setSize(Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
            setSize(Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);

            setSize(Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 785);
            setSize(Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 580);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);

            setSize(Dimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
            setSize(Dimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);

            setSize(Dimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 785);
            setSize(Dimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 580);
            setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 792);

            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN, 16);
            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN, 19);
            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN, 22);

        } else if (this.ratio == Ratio.RATIO_15) {
            setSize(Dimension.MO_TITLE_MARGIN_TOP, 20);
            setSize(Dimension.MO_TITLE_HEIGHT, 0);
            setSize(Dimension.MO_PAGE_INDEX_HEIGHT, 100);
            setSize(Dimension.MO_BODY_SIDE_MARGIN, 40);

            setSize(Dimension.SO_TITLE_HEIGHT, 74);
            setSize(Dimension.SO_CLOSE_BUTTON_SIZE, 74);
            setSize(Dimension.SO_TITLE_MARGIN_TOP, 30);
            setSize(Dimension.SO_BODY_BOTTOM_MARGIN, 30);
            setSize(Dimension.SO_BODY_SIDE_MARGIN, 45);

            setSize(Dimension.FLIP_VERTICAL_MARGIN, 17);
            setSize(Dimension.FLIP_SIDE_MARGIN, 60);
            setSize(Dimension.FLIP_BODY_WIDTH, 600);
            setSize(Dimension.FLIP_BODY_HEIGHT, 900);

            setSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 282);
            setSize(Dimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 302);

            setSize(Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 160);
            setSize(Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 150);

            setSize(Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 740);
            setSize(Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 742);
            setSize(Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 750);

            setSize(Dimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 160);
            setSize(Dimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);
            setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 150);

            setSize(Dimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 740);
            setSize(Dimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 742);
            setSize(Dimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 750);

            setSize(Dimension.MO_VIDEO_APPCARD_CARD_HEIGHT, 160);
            setSize(Dimension.SO_VIDEO_APPCARD_CARD_HEIGHT, 158);
            setSize(Dimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 150);

            setSize(Dimension.MO_VIDEO_APPCARD_BODY_HEIGHT, 740);
            setSize(Dimension.SO_VIDEO_APPCARD_BODY_HEIGHT, 742);
            setSize(Dimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 750);

            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN, 13);
            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN, 16);
            setSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN, 18);

            setSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_LEFT, 38);
            setSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_TOP, 33);
        }
    }

    /**
     * Expects reference values from applyRatioSizes and the current scale. It first scales base
     * keys in place and then computes keys from the scaled results, so the derived formulas below
     * must stay after the scaling calls they read.
     */
    private void computeDerivedSizes() {
        // Real pixel dimensions are stored as-is rather than scaled, because the body formulas
        // subtract scaled margins from the full screen.
        setSize(Dimension.SCREEN_WIDTH, this.screenWidth);
        setSize(Dimension.SCREEN_HEIGHT, this.screenHeight);

        scaleSize(Dimension.MO_TITLE_MARGIN_TOP);
        scaleSize(Dimension.MO_TITLE_HEIGHT);
        scaleSize(Dimension.MO_CLOSE_BUTTON_SIZE);
        scaleSize(Dimension.MO_BODY_SIDE_MARGIN);
        scaleSize(Dimension.MO_PAGE_INDEX_HEIGHT);
        scaleSize(Dimension.MO_PAGE_INDEX_ICON_SIZE);
        scaleSize(Dimension.MO_PAGE_INDEX_ICON_MARGIN);

        scaleSize(Dimension.SO_TITLE_MARGIN_TOP);
        scaleSize(Dimension.SO_TITLE_HEIGHT);
        scaleSize(Dimension.SO_CLOSE_BUTTON_SIZE);
        scaleSize(Dimension.SO_BODY_SIDE_MARGIN);
        scaleSize(Dimension.SO_BODY_BOTTOM_MARGIN);

        scaleSize(Dimension.SPLASH_VIDEO_COUNTDOWN_TOP_MARGIN);
        scaleSize(Dimension.SPLASH_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        // Text sizes go through scaleTextSize, which applies density and tablet rules instead of
        // the width scale used for the margins next to them.
        scaleTextSize(Dimension.SPLASH_VIDEO_COUNTDOWN_TEXT_SIZE);

        scaleSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN);
        scaleSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        scaleTextSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);

        // EXPANDABLE_END_OF_CONTENT_PADDING_LEFT_RIGHT and EXPANDABLE_CONTENT_LEFT_RIGHT_PADDING
        // are scaled in this group but overwritten at the end of this method.
        scaleSize(Dimension.EXPANDABLE_CONTENT_BORDER_WIDTH);
        scaleSize(Dimension.EXPANDABLE_BODY_WIDTH);
        scaleSize(Dimension.EXPANDABLE_CONTENT_BORDER_SIZE);
        scaleSize(Dimension.EXPANDABLE_CONTENT_MIDDLE_BORDER_SIZE);
        scaleSize(Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_LEFT_RIGHT);
        scaleSize(Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_TOP_BOTTOM);
        scaleSize(Dimension.EXPANDABLE_END_OF_CONTENT_BORDER_SIZE);
        scaleSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);
        scaleSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN);
        scaleSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN);

        scaleSize(Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING);
        scaleSize(Dimension.EXPANDABLE_CONTENT_LEFT_RIGHT_PADDING);

        scaleSize(Dimension.EXPANDABLE_AUDIO_CONTROL_WIDTH);
        scaleSize(Dimension.EXPANDABLE_AUDIO_CONTROL_HEIGHT);
        scaleSize(Dimension.SPLASH_AUDIO_CONTROL_WIDTH);
        scaleSize(Dimension.SPLASH_AUDIO_CONTROL_HEIGHT);

        scaleSize(Dimension.SPLASH_REPLAY_MARGIN_TOP);
        scaleSize(Dimension.SPLASH_REPLAY_SIZE);

        scaleSize(Dimension.EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT);

        scaleSize(Dimension.BANNER_WIDTH);
        scaleSize(Dimension.BANNER_HEIGHT);

        scaleSize(Dimension.BANNER_VIDEO_MARGIN);
        scaleSize(Dimension.BANNER_VIDEO_PADDING);
        scaleSize(Dimension.BANNER_VIDEO_WIDTH);
        scaleSize(Dimension.BANNER_VIDEO_HEIGHT);

        scaleSize(Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleSize(Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleSize(Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleSize(Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        scaleSize(Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        scaleSize(Dimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);

        scaleSize(Dimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleSize(Dimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleSize(Dimension.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleSize(Dimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        scaleSize(Dimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        scaleSize(Dimension.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);

        scaleSize(Dimension.MO_VIDEO_APPCARD_BODY_HEIGHT);
        scaleSize(Dimension.SO_VIDEO_APPCARD_BODY_HEIGHT);
        scaleSize(Dimension.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
        scaleSize(Dimension.MO_VIDEO_APPCARD_CARD_HEIGHT);
        scaleSize(Dimension.SO_VIDEO_APPCARD_CARD_HEIGHT);
        scaleSize(Dimension.FLIP_VIDEO_APPCARD_CARD_HEIGHT);

        scaleSize(Dimension.EXPANDABLE_APPCARD_CARD_HEIGHT);
        scaleSize(Dimension.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH);
        scaleSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN);
        scaleSize(Dimension.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);

        scaleTextSize(Dimension.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE);
        scaleTextSize(Dimension.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE);

        scaleSize(Dimension.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT);

        scaleSize(Dimension.SPLASH_APPCARD_TEXT_AREA_WIDTH);
        scaleSize(Dimension.SPLASH_APPCARD_APPNAME_TOP_MARGIN);
        scaleSize(Dimension.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);

        scaleTextSize(Dimension.SPLASH_APPCARD_APPNAME_TEXT_SIZE);
        scaleTextSize(Dimension.SPLASH_APPCARD_APPDESC_TEXT_SIZE);

        scaleSize(Dimension.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
        scaleSize(Dimension.EXPANDABLE_BRANDCARD_ICON_SIZE);
        scaleSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_WIDTH);
        scaleSize(Dimension.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
        scaleSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
        scaleTextSize(Dimension.EXPANDABLE_BRANDCARD_TEXT_SIZE);
        scaleSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH);

        scaleSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH);
        scaleSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT);
        scaleSize(Dimension.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN);
        scaleSize(Dimension.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN);
        scaleSize(Dimension.SPLASH_VIDEO_ROTATE_DONE_WIDTH);
        scaleSize(Dimension.SPLASH_VIDEO_ROTATE_DONE_HEIGHT);

        scaleSize(Dimension.FLIP_VERTICAL_MARGIN);
        scaleSize(Dimension.FLIP_SIDE_MARGIN);
        scaleSize(Dimension.FLIP_BODY_WIDTH);
        scaleSize(Dimension.FLIP_BODY_HEIGHT);

        scaleSize(Dimension.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        scaleSize(Dimension.SPLASH_AUDIO_WAVE_MARGIN_LEFT);
        scaleSize(Dimension.SPLASH_AUDIO_WAVE_HEIGHT);
        scaleSize(Dimension.SPLASH_AUDIO_LONG_BAR_WIDTH);
        scaleSize(Dimension.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT);
        scaleSize(Dimension.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT);
        scaleSize(Dimension.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);

        scaleSize(Dimension.STREAM_AUDIO_WAVE_MARGIN_TOP);
        scaleSize(Dimension.STREAM_AUDIO_WAVE_MARGIN_LEFT);
        scaleSize(Dimension.STREAM_AUDIO_WAVE_HEIGHT);
        scaleSize(Dimension.STREAM_AUDIO_LONG_BAR_WIDTH);
        scaleSize(Dimension.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
        scaleSize(Dimension.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
        scaleSize(Dimension.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);

        scaleSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_TOP);
        scaleSize(Dimension.CONTENT_AUDIO_WAVE_MARGIN_LEFT);
        scaleSize(Dimension.CONTENT_AUDIO_WAVE_HEIGHT);
        scaleSize(Dimension.CONTENT_AUDIO_LONG_BAR_WIDTH);
        scaleSize(Dimension.CONTENT_AUDIO_LONG_BAR_MIN_HEIGHT);
        scaleSize(Dimension.CONTENT_AUDIO_LONG_BAR_MAX_HEIGHT);
        scaleSize(Dimension.CONTENT_AUDIO_LONG_BAR_SHADOW_SIZE);
        scaleSize(Dimension.SPLASH_AUDIO_TUTORIAL_SIZE);

        // Screen height left after the MO top margin, title and page index. Example for RATIO_178
        // at 1080x1920: 1920 - 75 - 120 - 195 = 1530.
        int moBodyHeight =
                readSize(Dimension.SCREEN_HEIGHT) -
                        readSize(Dimension.MO_TITLE_MARGIN_TOP) -
                        readSize(Dimension.MO_TITLE_HEIGHT) -
                        readSize(Dimension.MO_PAGE_INDEX_HEIGHT);
        setSize(Dimension.MO_BODY_HEIGHT, moBodyHeight);


        // Same idea for SO, with a bottom margin instead of a page index. At 1080x1920: 1920 - 135
        // - 120 - 135 = 1530.
        int soBodyHeight =
                readSize(Dimension.SCREEN_HEIGHT) -
                        readSize(Dimension.SO_TITLE_MARGIN_TOP) -
                        readSize(Dimension.SO_TITLE_HEIGHT) -
                        readSize(Dimension.SO_BODY_BOTTOM_MARGIN);

        setSize(Dimension.SO_BODY_HEIGHT, soBodyHeight);

        // Width left after side margins on both sides. At 1080 wide with the base margin of 20
        // scaled to 30: 1080 - 60 = 1020.
        int moBodyWidth =
                readSize(Dimension.SCREEN_WIDTH) - readSize(Dimension.MO_BODY_SIDE_MARGIN) * 2;

        setSize(Dimension.MO_BODY_WIDTH, moBodyWidth);

        int soBodyWidth =
                readSize(Dimension.SCREEN_WIDTH) - readSize(Dimension.SO_BODY_SIDE_MARGIN) * 2;

        setSize(Dimension.SO_BODY_WIDTH, soBodyWidth);

        // Replaces the scaled value from applyRatioSizes. At 1080x1920: 1530 - floor(170 * 1.5) =
        // 1530 - 255 = 1275. It depends on MO_BODY_HEIGHT, so it must follow that computation.
        int moVideoAppBodyHeight =
                readSize(Dimension.MO_BODY_HEIGHT) - readSize(Dimension.MO_VIDEO_APPCARD_CARD_HEIGHT);

        setSize(Dimension.MO_VIDEO_APPCARD_BODY_HEIGHT, moVideoAppBodyHeight);

        // Uses SO_BODY_HEIGHT from above; the remaining card variants below repeat this pattern
        // for MO and SO, with no FLIP counterpart.
        int soVideoAppBodyHeight =
                readSize(Dimension.SO_BODY_HEIGHT) - readSize(Dimension.SO_VIDEO_APPCARD_CARD_HEIGHT);

        setSize(Dimension.SO_VIDEO_APPCARD_BODY_HEIGHT, soVideoAppBodyHeight);

        int moVideoSynchBodyHeight =
                readSize(Dimension.MO_BODY_HEIGHT) - readSize(Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);

        setSize(Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, moVideoSynchBodyHeight);

        int soVideoSynchBodyHeight =
                readSize(Dimension.SO_BODY_HEIGHT) - readSize(Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);

        setSize(Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, soVideoSynchBodyHeight);

        int moVideoCustomBodyHeight =
                readSize(Dimension.MO_BODY_HEIGHT) - readSize(Dimension.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);

        setSize(Dimension.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, moVideoCustomBodyHeight);

        int soVideoCustomBodyHeight =
                readSize(Dimension.SO_BODY_HEIGHT) - readSize(Dimension.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);

        setSize(Dimension.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, soVideoCustomBodyHeight);

        // Half of the space beside the expandable body, less the scaled vertical margin; integer
        // division truncates. At 1080: (1080 - 1020) / 2 - 30 = 0, and at 720 for RATIO_167: (720
        // - 680) / 2 - 18 = 2.
        int contentPaddingLeftRight = (readSize(Dimension.SCREEN_WIDTH) -
                readSize(Dimension.EXPANDABLE_BODY_WIDTH)) / 2 -
                readSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        setSize(Dimension.EXPANDABLE_END_OF_CONTENT_PADDING_LEFT_RIGHT, contentPaddingLeftRight);

        // Half of the space beside the expandable body once both borders are removed. At 1080: the
        // border 3 * 1.5 floors to 4, so (1080 - 1020 - 8) / 2 = 26, replacing the scaled base
        // value.
        int contentLeftRightPadding = (readSize(Dimension.SCREEN_WIDTH) -
                readSize(Dimension.EXPANDABLE_BODY_WIDTH) -
                readSize(Dimension.EXPANDABLE_CONTENT_BORDER_SIZE) * 2) / 2;
        setSize(Dimension.EXPANDABLE_CONTENT_LEFT_RIGHT_PADDING, contentLeftRightPadding);
    }
}
