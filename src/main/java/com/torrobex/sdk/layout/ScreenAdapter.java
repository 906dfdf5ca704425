/*
 * Computes pixel sizes for a fixed set of layout elements, fitted to the device screen, and serves
 * them through one shared instance. The first getInstance call reads the display metrics from the
 * given activity and passes them to setScreenMetrics. That method turns the screen to portrait,
 * derives a width scale against a 720-pixel base and sorts the height-to-width ratio into one of
 * four buckets. It then fills the values array with that bucket's base sizes and scales them in
 * place. Callers read results with getValue. Base sizes must be loaded before each scaling pass,
 * because scaling overwrites the stored numbers.
 */
package com.torrobex.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.torrobex.sdk.util.DeviceUtil;

import java.math.BigDecimal;

/**
 * State is mutable and shared by every caller of getInstance, so a later setScreenMetrics call
 * changes the values all of them read.
 */
public class ScreenAdapter {

    /**
     * Bucket reported by getAspectRatio until setScreenMetrics classifies the real screen.
     */
    private static final AspectRatio DEFAULT_RATIO = AspectRatio.RATIO_178;

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still yield a
     * single object.
     */
    private static ScreenAdapter instance = null;

    private AspectRatio aspectRatio = DEFAULT_RATIO;
    /**
     * Used only by scaleHalfValue, so it affects text sizes and nothing else.
     */
    private float density = 1;
    /**
     * Stored after the portrait swap, so screenWidth holds the shorter side. 720 is the width the
     * base sizes assume.
     */
    private int screenWidth = 720;
    private int screenHeight = 1280;
    /**
     * screenWidth / 720; for example, 1080 wide gives 1.5 and 540 wide gives 0.75.
     */
    private double scaleFactor = 1;
    /**
     * One slot per LayoutElement, indexed by ordinal. It holds base sizes after initLayoutValues
     * and final screen pixels after scaleAllValues.
     */
    private int[] values = null;
    /**
     * Refreshed from DeviceUtil on each setScreenMetrics call. When true, scaleHalfValue leaves
     * text sizes at their base numbers.
     */
    private boolean legacyMode = false;

    /**
     * Each constant's ordinal is its slot in values. A new constant needs a setValue in
     * initLayoutValues, or it keeps whatever the slot held (0 at first). It also needs a line in
     * scaleAllValues, or it is returned at its 720-wide base size.
     */
    public enum LayoutElement {
        CONTENT_WIDTH,
        CONTENT_HEIGHT,
        IMAGE_GENERAL_HEIGHT,
        GENERAL_CLOSE_SIZE,
        GENERAL_COUNTDOWN_SIDE_MARGIN,
        GENERAL_COUNTDOWN_TEXT_SIZE,
        GENERAL_AUDIO_SIDE_MARGIN,
        GENERAL_AUDIO_WAVE_HEIGHT,
        GENERAL_AUDIO_MIN_HEIGHT,
        GENERAL_AUDIO_MAX_HEIGHT,
        GENERAL_AUDIO_SHDOW_SIZE,
        GENERAL_AUDIO_LONG_BAR_WIDTH,
        GENERAL_ENGAGE_WIDTH,
        GENERAL_ENGAGE_HEIGHT,
        GENERAL_AUDIO_TUTORIAL_SIZE,
        APPINSTALL_IMAGE_HEIGHT,
        APPINSTALL_IMAGE_MASK_HEIGHT,
        APPINSTALL_IMAGE_INSTALL_HEIGHT,
        APPINSTALL_IMAGE_INFO_AREA_HEIGHT,
        APPINSTALL_IMAGE_APP_ICON_WIDTH,
        APPINSTALL_IMAGE_APP_ICON_HEIGHT,
        APPINSTALL_IMAGE_APP_ICON_SIDE_MARGIN,
        APPINSTALL_IMAGE_APP_INFO_TEXT_MARGIN,
        APPINSTALL_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE,
        APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH,
        APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE,
        APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE,
        ROTATE_VIDEO_WIDTH,
        ROTATE_VIDEO_HEIGHT,
        ROTATE_VIDEO_MARGIN_TOP,
        ROTATE_VIDEO_BORDER_WIDTH,
        ROTATE_VIDEO_BORDER_HEIGHT,
        ROTATE_VIDEO_BORDER_MARGIN_TOP,
        ROTATE_AUDIO_TUTORIAL_SIZE,
        ROTATE_AUDIO_TUTORIAL_TOP_MARGIN,
    }

    /**
     * Buckets for height divided by width, rounded to two decimals: 1.78 and up, 1.67 and up, 1.6
     * and up, and everything lower.
     */
    public enum AspectRatio {
        RATIO_178,
        RATIO_167,
        RATIO_16,
        RATIO_15,
    }

    private ScreenAdapter() {
        // Slots start at 0 and are filled by the setScreenMetrics call that getInstance makes on
        // creation.
        values = new int[LayoutElement.values().length];
    }

    /**
     * The activity is used only on the first call. Later calls return the existing instance and
     * ignore the argument, so its metrics come from whichever activity arrived first.
     */
    public static synchronized ScreenAdapter getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenAdapter();
            // Get Device Screen Density
            DisplayMetrics metrics = new DisplayMetrics();
            // Fills density and pixel size for the window's default display.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            instance.setScreenMetrics(metrics.density, metrics.widthPixels, metrics.heightPixels);
        }
        return instance;
    }

    /**
     * Loads the unscaled sizes for a 720-wide screen. The base set is written first, and a
     * narrower bucket then overwrites it, so running this before scaleAllValues restores clean
     * base numbers each time.
     */
    private void initLayoutValues() {
        // Default is RATIO_178
        setValue(LayoutElement.CONTENT_WIDTH, 680);
        setValue(LayoutElement.CONTENT_HEIGHT, 1220);
        setValue(LayoutElement.IMAGE_GENERAL_HEIGHT, 1220);
        // One value serves as both width and height of the close control.
        setValue(LayoutElement.GENERAL_CLOSE_SIZE, 100); // w, h
        setValue(LayoutElement.GENERAL_ENGAGE_WIDTH, 680);
        setValue(LayoutElement.GENERAL_ENGAGE_HEIGHT, 120);
        setValue(LayoutElement.GENERAL_COUNTDOWN_SIDE_MARGIN, 20);
        setValue(LayoutElement.GENERAL_COUNTDOWN_TEXT_SIZE, 28);
        setValue(LayoutElement.GENERAL_AUDIO_SIDE_MARGIN, 15);
        setValue(LayoutElement.GENERAL_AUDIO_WAVE_HEIGHT, 50);
        setValue(LayoutElement.GENERAL_AUDIO_MIN_HEIGHT, 10);
        setValue(LayoutElement.GENERAL_AUDIO_MAX_HEIGHT, 40);
        setValue(LayoutElement.GENERAL_AUDIO_SHDOW_SIZE, 5);
        setValue(LayoutElement.GENERAL_AUDIO_LONG_BAR_WIDTH, 20);
        setValue(LayoutElement.GENERAL_AUDIO_TUTORIAL_SIZE, 160);
        setValue(LayoutElement.APPINSTALL_IMAGE_HEIGHT, 1100);
        setValue(LayoutElement.APPINSTALL_IMAGE_MASK_HEIGHT, 180);
        setValue(LayoutElement.APPINSTALL_IMAGE_INSTALL_HEIGHT, 120);
        setValue(LayoutElement.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 120);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_WIDTH, 100);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 100);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_SIDE_MARGIN, 30);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_MARGIN, 30);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 30);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 490);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 30);
        setValue(LayoutElement.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 32);
        setValue(LayoutElement.ROTATE_VIDEO_WIDTH, 640); // 640
        setValue(LayoutElement.ROTATE_VIDEO_HEIGHT, 360); // 360
        setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_SIZE, 140);
        setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 372);
        // In the base set, the border is 2 wider and 4 taller than the 640x360 video, and its top
        // margin sits 2 above the video's 262.
        setValue(LayoutElement.ROTATE_VIDEO_BORDER_WIDTH, 642);
        setValue(LayoutElement.ROTATE_VIDEO_BORDER_HEIGHT, 364);
        setValue(LayoutElement.ROTATE_VIDEO_BORDER_MARGIN_TOP, 260);
        setValue(LayoutElement.ROTATE_VIDEO_MARGIN_TOP, 262);

        // The narrower buckets carry smaller base sizes, several marked as percentages of the base
        // set. RATIO_178 takes no branch and keeps the values above.
        if (aspectRatio == AspectRatio.RATIO_167) {
            setValue(LayoutElement.CONTENT_WIDTH, 646);
            setValue(LayoutElement.CONTENT_HEIGHT, 1160);
            setValue(LayoutElement.IMAGE_GENERAL_HEIGHT, 1160);
            setValue(LayoutElement.GENERAL_CLOSE_SIZE, 95);
            setValue(LayoutElement.GENERAL_ENGAGE_WIDTH, 646);
            setValue(LayoutElement.GENERAL_ENGAGE_HEIGHT, 114); // 120*95%
            setValue(LayoutElement.GENERAL_COUNTDOWN_SIDE_MARGIN, 19);
            setValue(LayoutElement.GENERAL_COUNTDOWN_TEXT_SIZE, 26);
            setValue(LayoutElement.GENERAL_AUDIO_SIDE_MARGIN, 14);
            setValue(LayoutElement.GENERAL_AUDIO_WAVE_HEIGHT, 47);  //50*95%
            setValue(LayoutElement.GENERAL_AUDIO_MIN_HEIGHT, 9);
            setValue(LayoutElement.GENERAL_AUDIO_MAX_HEIGHT, 38);
            setValue(LayoutElement.GENERAL_AUDIO_SHDOW_SIZE, 4);
            setValue(LayoutElement.GENERAL_AUDIO_LONG_BAR_WIDTH, 19);
            setValue(LayoutElement.GENERAL_AUDIO_TUTORIAL_SIZE, 152);
            setValue(LayoutElement.APPINSTALL_IMAGE_HEIGHT, 1045);
            setValue(LayoutElement.APPINSTALL_IMAGE_MASK_HEIGHT, 171); //180*95%
            setValue(LayoutElement.APPINSTALL_IMAGE_INSTALL_HEIGHT, 114); //120*95%
            setValue(LayoutElement.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 114);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_WIDTH, 95);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 95);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_SIDE_MARGIN, 28);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_MARGIN, 28);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 28);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 465);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 28);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 30);
            setValue(LayoutElement.ROTATE_VIDEO_WIDTH, 608); //640*0.95
            setValue(LayoutElement.ROTATE_VIDEO_HEIGHT, 342); //360*0.95
            setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_SIZE, 133); //140*95%
            setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 353);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_WIDTH, 610);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_HEIGHT, 346);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_MARGIN_TOP, 247);
            setValue(LayoutElement.ROTATE_VIDEO_MARGIN_TOP, 249);
        } else if (aspectRatio == AspectRatio.RATIO_16) {
            setValue(LayoutElement.CONTENT_WIDTH, 624);
            setValue(LayoutElement.CONTENT_HEIGHT, 1120);
            setValue(LayoutElement.IMAGE_GENERAL_HEIGHT, 1120);
            setValue(LayoutElement.GENERAL_CLOSE_SIZE, 92);
            setValue(LayoutElement.GENERAL_ENGAGE_WIDTH, 624);
            setValue(LayoutElement.GENERAL_ENGAGE_HEIGHT, 110); // 120*92%
            setValue(LayoutElement.GENERAL_COUNTDOWN_SIDE_MARGIN, 18);
            setValue(LayoutElement.GENERAL_COUNTDOWN_TEXT_SIZE, 25);
            setValue(LayoutElement.GENERAL_AUDIO_SIDE_MARGIN, 13);
            setValue(LayoutElement.GENERAL_AUDIO_WAVE_HEIGHT, 45);
            setValue(LayoutElement.GENERAL_AUDIO_MIN_HEIGHT, 9);
            setValue(LayoutElement.GENERAL_AUDIO_MAX_HEIGHT, 36);
            setValue(LayoutElement.GENERAL_AUDIO_SHDOW_SIZE, 4);
            setValue(LayoutElement.GENERAL_AUDIO_LONG_BAR_WIDTH, 18);
            setValue(LayoutElement.GENERAL_AUDIO_TUTORIAL_SIZE, 146);
            setValue(LayoutElement.APPINSTALL_IMAGE_HEIGHT, 1009);
            setValue(LayoutElement.APPINSTALL_IMAGE_MASK_HEIGHT, 165); //180*92%
            setValue(LayoutElement.APPINSTALL_IMAGE_INSTALL_HEIGHT, 110); //120*92%
            setValue(LayoutElement.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 110);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_WIDTH, 91);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 91);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_SIDE_MARGIN, 27);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_MARGIN, 27);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 27);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 449);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 27);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 29);
            setValue(LayoutElement.ROTATE_VIDEO_WIDTH, 587);
            setValue(LayoutElement.ROTATE_VIDEO_HEIGHT, 330);
            setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_SIZE, 128); //140*92%
            setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 341);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_WIDTH, 589);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_HEIGHT, 334);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_MARGIN_TOP, 238);
            setValue(LayoutElement.ROTATE_VIDEO_MARGIN_TOP, 240);
        } else if (aspectRatio == AspectRatio.RATIO_15) {
            setValue(LayoutElement.CONTENT_WIDTH, 584);
            setValue(LayoutElement.CONTENT_HEIGHT, 1048);
            setValue(LayoutElement.IMAGE_GENERAL_HEIGHT, 1048);
            setValue(LayoutElement.GENERAL_CLOSE_SIZE, 86);
            setValue(LayoutElement.GENERAL_ENGAGE_WIDTH, 584);
            setValue(LayoutElement.GENERAL_ENGAGE_HEIGHT, 103); // 120*86%
            setValue(LayoutElement.GENERAL_COUNTDOWN_SIDE_MARGIN, 17);
            setValue(LayoutElement.GENERAL_COUNTDOWN_TEXT_SIZE, 24);
            setValue(LayoutElement.GENERAL_AUDIO_SIDE_MARGIN, 12);
            setValue(LayoutElement.GENERAL_AUDIO_WAVE_HEIGHT, 42);
            setValue(LayoutElement.GENERAL_AUDIO_MIN_HEIGHT, 8);
            setValue(LayoutElement.GENERAL_AUDIO_MAX_HEIGHT, 34);
            setValue(LayoutElement.GENERAL_AUDIO_SHDOW_SIZE, 4);
            setValue(LayoutElement.GENERAL_AUDIO_LONG_BAR_WIDTH, 17);
            setValue(LayoutElement.GENERAL_AUDIO_TUTORIAL_SIZE, 137);
            setValue(LayoutElement.APPINSTALL_IMAGE_HEIGHT, 944);
            setValue(LayoutElement.APPINSTALL_IMAGE_MASK_HEIGHT, 154); //180*86%
            setValue(LayoutElement.APPINSTALL_IMAGE_INSTALL_HEIGHT, 103); //120*86%
            setValue(LayoutElement.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 103);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_WIDTH, 85);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 85);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_SIDE_MARGIN, 25);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_MARGIN, 25);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 25);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 420);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 25);
            setValue(LayoutElement.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 27);
            setValue(LayoutElement.ROTATE_VIDEO_WIDTH, 549);
            setValue(LayoutElement.ROTATE_VIDEO_HEIGHT, 309); //360*0.86
            setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_SIZE, 120); //140*86%
            setValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 319);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_WIDTH, 551);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_HEIGHT, 312);
            setValue(LayoutElement.ROTATE_VIDEO_BORDER_MARGIN_TOP, 223);
            setValue(LayoutElement.ROTATE_VIDEO_MARGIN_TOP, 225);
        }
    }

    /**
     * Multiplies each loaded base size by scaleFactor in place, so it must follow initLayoutValues
     * exactly once; a second pass would shrink or grow the sizes again. The text sizes go through
     * scaleHalfValue and every other element through scaleValue.
     */
    private void scaleAllValues() {
        scaleValue(LayoutElement.CONTENT_WIDTH);
        scaleValue(LayoutElement.CONTENT_HEIGHT);
        scaleValue(LayoutElement.IMAGE_GENERAL_HEIGHT);
        scaleValue(LayoutElement.GENERAL_CLOSE_SIZE);
        scaleValue(LayoutElement.GENERAL_COUNTDOWN_SIDE_MARGIN);
        // Text sizes depend on density and legacyMode rather than on width alone.
        scaleHalfValue(LayoutElement.GENERAL_COUNTDOWN_TEXT_SIZE);
        scaleValue(LayoutElement.GENERAL_AUDIO_SIDE_MARGIN);
        scaleValue(LayoutElement.GENERAL_AUDIO_WAVE_HEIGHT);
        scaleValue(LayoutElement.GENERAL_AUDIO_MIN_HEIGHT);
        scaleValue(LayoutElement.GENERAL_AUDIO_MAX_HEIGHT);
        scaleValue(LayoutElement.GENERAL_AUDIO_SHDOW_SIZE);
        scaleValue(LayoutElement.GENERAL_AUDIO_LONG_BAR_WIDTH);
        scaleValue(LayoutElement.GENERAL_AUDIO_TUTORIAL_SIZE);
        scaleValue(LayoutElement.GENERAL_ENGAGE_WIDTH);
        scaleValue(LayoutElement.GENERAL_ENGAGE_HEIGHT);

        scaleValue(LayoutElement.APPINSTALL_IMAGE_HEIGHT);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_MASK_HEIGHT);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_INSTALL_HEIGHT);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_INFO_AREA_HEIGHT);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_WIDTH);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_HEIGHT);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_APP_ICON_SIDE_MARGIN);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_MARGIN);
        scaleHalfValue(LayoutElement.APPINSTALL_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE);
        scaleValue(LayoutElement.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH);
        scaleHalfValue(LayoutElement.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE);
        scaleHalfValue(LayoutElement.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE);

        scaleValue(LayoutElement.ROTATE_VIDEO_WIDTH);
        scaleValue(LayoutElement.ROTATE_VIDEO_HEIGHT);
        scaleValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_SIZE);
        scaleValue(LayoutElement.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN);
        scaleValue(LayoutElement.ROTATE_VIDEO_BORDER_WIDTH);
        scaleValue(LayoutElement.ROTATE_VIDEO_BORDER_HEIGHT);
        scaleValue(LayoutElement.ROTATE_VIDEO_BORDER_MARGIN_TOP);
        scaleValue(LayoutElement.ROTATE_VIDEO_MARGIN_TOP);
    }

    /**
     * Public, so it can be called again with new metrics. Each call reloads the base sizes before
     * scaling, so values are never scaled on top of an earlier result.
     */
    public void setScreenMetrics(float density, int screenWidth, int screenHeight) {
        this.density = density;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // always treat the screen as portrait
        if (this.screenWidth > this.screenHeight) {
            // A landscape 1920x1080 reading becomes width 1080 and height 1920, so the same device
            // gives the same sizes in either orientation.
            int tmp = this.screenHeight;
            this.screenHeight = this.screenWidth;
            this.screenWidth = tmp;
        }
        // Integer width is cast to double first to avoid integer division; 1080 / 720 gives 1.5
        // instead of 1.
        this.scaleFactor = (double)this.screenWidth / 720;
        this.legacyMode = DeviceUtil.isLegacyMode();

        // Calculate Screen Aspect Ratio
        double ratio = (double)this.screenHeight / this.screenWidth;
        // Rounds half-up to two decimals. 1.7778 becomes 1.78, which selects RATIO_178; 1800 /
        // 1080 (1.6667) becomes 1.67, which selects RATIO_167; 1280 / 800 gives 1.6, which selects
        // RATIO_16; 1024 / 768 (1.33) falls to RATIO_15.
        double ratio_round = new BigDecimal(ratio).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The float literals widen to doubles just below 1.78 and 1.67, so a rounded 1.78 or 1.67
        // passes these tests and lands in the higher bucket.
        if (ratio_round >= 1.78f) {
            this.aspectRatio = AspectRatio.RATIO_178;
        } else if (ratio_round >= 1.67f) {
            this.aspectRatio = AspectRatio.RATIO_167;
        } else if (ratio_round >= 1.6) {
            this.aspectRatio = AspectRatio.RATIO_16;
        } else {
            this.aspectRatio = AspectRatio.RATIO_15;
        }

        // The bucket must be set before initLayoutValues reads it, and loading must come before
        // scaling.
        this.initLayoutValues();
        this.scaleAllValues();
    }

    /**
     * Returns the scaled pixel size from the last setScreenMetrics call.
     */
    public int getValue(LayoutElement e) {
        return this.readValue(e);
    }

    private int readValue(LayoutElement e) {
        return this.values[e.ordinal()];
    }

    private void setValue(LayoutElement e, int size) {
        this.values[e.ordinal()] = size;
    }

    private void scaleValue(LayoutElement e) {
        // Truncates toward zero; for example, 680 at factor 0.75 gives 510, and 15 at 0.75 gives
        // 11.25, stored as 11.
        this.values[e.ordinal()] = (int) Math.floor(this.values[e.ordinal()] * this.scaleFactor);
    }

    /**
     * Treats the base number as a size at density 2, halves it, then applies the device's own
     * factor. Below a 1.0 width scale, it also damps the result by a factor between 0.75 and 1.
     */
    private void scaleHalfValue(LayoutElement e) {
        int size = this.values[e.ordinal()];
        if (legacyMode) {
            // Halving and doubling leave the size as it was, so 28 stays 28.
            this.values[e.ordinal()] = (int) Math.floor(size / 2.0f * 2);
        } else if (this.scaleFactor >= 1) {
            // With density 3.0, a base size of 28 becomes 14 * 3.0 = 42.
            this.values[e.ordinal()] = (int) Math.floor(size / 2.0f * this.density);
        } else {
            // Halfway between 1 and the midpoint of 1 and scaleFactor; for example, 0.75 gives (1
            // + 0.875) / 2 = 0.9375. With density 1.5, a size of 28 becomes floor(14 * 1.5 *
            // 0.9375) = floor(19.6875) = 19.
            double factor = (1 + (1 + this.scaleFactor) / 2) / 2;
            this.values[e.ordinal()] = (int) Math.floor(size / 2.0f * this.density * factor);
        }
    }

    /**
     * The bucket picked by the last setScreenMetrics call, or RATIO_178 before any.
     */
    public AspectRatio getAspectRatio() {
        return this.aspectRatio;
    }
}
