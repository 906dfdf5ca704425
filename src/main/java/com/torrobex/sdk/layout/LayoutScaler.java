/*
 * Computes one set of pixel and font sizes for ad screen elements from the display's density and
 * pixel dimensions. getInstance reads the default display's metrics on first use and passes them
 * to setScreenMetrics. That method forces landscape order, picks one of four aspect-ratio tables
 * and a scale factor, writes the table's base values into a shared int array and then rescales
 * them in place. Callers read the finished values through getSize by LayoutKey. The array is only
 * meaningful after applyRatioSizes has run and scaleAllSizes has run once on top of it, and
 * setScreenMetrics calls them in that order.
 */
package com.torrobex.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.torrobex.sdk.util.DeviceUtil;

import java.math.BigDecimal;

/**
 * The single instance lives in a static field, so every caller in the process sees the sizes
 * computed for the first Activity that asked.
 */
public class LayoutScaler {

    /**
     * Each constant indexes the sizes array by its ordinal, and the array is sized from values(),
     * so reordering is harmless. A newly added key reads 0 unless applyRatioSizes gives it a base
     * value (the 16:9 block covers any ratio branch that does not override it) and, if it should
     * follow the screen, scaleAllSizes scales it.
     */
    public static enum LayoutKey {
        // Content
        SCREEN_WIDTH,
        SCREEN_HEIGHT,
        CONTENT_WIDTH,
        CONTENT_HEIGHT,
        // General countdown
        GENERAL_COUNTDOWN_SIDE_MARGIN,
        GENERAL_COUNTDOWN_TEXT_SIZE,
        // General engage
        GENERAL_ENGAGE_WIDTH,
        GENERAL_ENGAGE_HEIGHT,
        // General audio
        GENERAL_AUDIO_SIDE_MARGIN,
        GENERAL_AUDIO_WAVE_HEIGHT,
        GENERAL_AUDIO_MIN_HEIGHT,
        GENERAL_AUDIO_MAX_HEIGHT,
        GENERAL_AUDIO_SHDOW_SIZE,
        GENERAL_AUDIO_LONG_BAR_WIDTH,
        GENERAL_AUDIO_TUTORIAL_SIZE,
        // Splash2 rotate
        SPLASH2_ROTATE_P_AUDIO_TOP_MARGIN,
        SPLASH2_ROTATE_P_AUDIO_SIDE_MARGIN,
        SPLASH2_ROTATE_P_DONE_WIDTH,
        SPLASH2_ROTATE_P_DONE_HEIGHT,
        SPLASH2_ROTATE_P_ENGAGE_WIDTH,
        SPLASH2_ROTATE_P_ENGAGE_HEIGHT,
        SPLASH2_ROTATE_P_COUNTDOWN_LEFT_MARGIN,
        // Close button
        GENERAL_CLOSE_SIZE,
        // AppInstall image
        APPINSTALL_IMAGE_INFO_AREA_WIDTH,
        APPINSTALL_IMAGE_INFO_AREA_HEIGHT,
        APPINSTALL_IMAGE_MASK_HEIGHT,
        APPINSTALL_IMAGE_SIDE_MARGIN,
        APPINSTALL_IMAGE_INFO_LEFT_MARGIN,
        APPINSTALL_IMAGE_APP_ICON_WIDTH,
        APPINSTALL_IMAGE_APP_ICON_HEIGHT,
        APPINSTALL_IMAGE_INFO_ICON_LEFT_MARGIN,
        APPINSTALL_IMAGE_APP_COMMENT_TITLE_SIZE,
        APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH,
        APPINSTALL_IMAGE_APP_COMMENT_TEXT_SIZE,
        APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE,
        APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE,
        APPINSTALL_IMAGE_INSTALL_WIDTH,
        APPINSTALL_IMAGE_INSTALL_HEIGHT,
        // AppInstall video
        APPINSTALL_VIDEO_INSTALL_WIDTH,
        APPINSTALL_VIDEO_INSTALL_HEIGHT,
        APPINSTALL_VIDEO_INSTALL_MARGIN
    }

    /**
     * setScreenMetrics maps a rounded width/height ratio of 1.78 or more to RATIO_178, 1.67 or
     * more to RATIO_167, 1.60 or more to RATIO_16, and anything narrower, including 4:3 and square
     * screens, to RATIO_15.
     */
    public static enum AspectRatio {
        RATIO_178,
        RATIO_167,
        RATIO_16,
        RATIO_15
    }

    /**
     * Used until setScreenMetrics chooses a ratio; it matches the 1280x720 screen defaults below.
     */
    private static final AspectRatio defaultRatio = AspectRatio.RATIO_178;
    private static LayoutScaler instance = null;
    private AspectRatio ratio = defaultRatio;
    /**
     * Only scaleFontSize reads this, to turn base font values into pixels on non-tablet devices.
     */
    private float density = 1.0f;
    /**
     * Once setScreenMetrics has run, width is never smaller than height, whatever order the caller
     * passed them in.
     */
    private int screenWidth = 1280;
    private int screenHeight = 720;
    /**
     * All slots are 0 from construction until setScreenMetrics fills them.
     */
    private int[] sizes = null;
    /**
     * Ratio of the real screen width to the chosen table's reference width, e.g. 1920 / 1280 = 1.5
     * on a 1920x1080 display.
     */
    private double scale = 1.0;
    /**
     * Refreshed from DeviceUtil.isTablet() on every setScreenMetrics call; when true,
     * scaleFontSize leaves font sizes at their base values.
     */
    private boolean isTablet = false;

    private LayoutScaler() {
        sizes = new int[LayoutKey.values().length];
    }

    /**
     * Lazily creates the shared instance under a class lock so two threads cannot both build it.
     * The Activity is read only on the first call; later calls return the existing instance and
     * ignore their argument, so a rotation or another window does not recompute sizes unless
     * setScreenMetrics is called directly.
     */
    public static LayoutScaler getInstance(Activity act) {
        synchronized (LayoutScaler.class) {
            if (instance == null) {
                DisplayMetrics metrics = new DisplayMetrics();
                // The metrics reflect the current orientation, so a portrait reading arrives with
                // width smaller than height; setScreenMetrics swaps them so both orientations give
                // the same layout.
                act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                instance = new LayoutScaler();
                instance.setScreenMetrics(metrics.density, metrics.widthPixels, metrics.heightPixels);
            }
        }

        return instance;
    }

    /**
     * Writes unscaled base sizes for the current ratio. It always writes the full 16:9 set first;
     * for the other three ratios the matching branch then overwrites every key, while RATIO_178
     * keeps the first set. Each table assumes a 720px-tall reference screen whose width is 1280,
     * 1202, 1152 or 1080, and setScreenMetrics divides by that same width to get scale. It must
     * run before scaleAllSizes each time, because scaling multiplies the array in place.
     */
    private void applyRatioSizes() {
        // 16:9 (1.78:1)
        setSize(LayoutKey.SCREEN_WIDTH, 1280);
        setSize(LayoutKey.SCREEN_HEIGHT, 720);
        setSize(LayoutKey.CONTENT_WIDTH, 1200);
        setSize(LayoutKey.CONTENT_HEIGHT, 674);
        setSize(LayoutKey.GENERAL_AUDIO_SIDE_MARGIN, 15);
        setSize(LayoutKey.GENERAL_COUNTDOWN_SIDE_MARGIN, 20);
        setSize(LayoutKey.GENERAL_COUNTDOWN_TEXT_SIZE, 28);
        setSize(LayoutKey.GENERAL_ENGAGE_WIDTH, 300);
        setSize(LayoutKey.GENERAL_ENGAGE_HEIGHT, 140);
        setSize(LayoutKey.GENERAL_AUDIO_WAVE_HEIGHT, 50);
        setSize(LayoutKey.GENERAL_AUDIO_MIN_HEIGHT, 10);
        setSize(LayoutKey.GENERAL_AUDIO_MAX_HEIGHT, 40);
        setSize(LayoutKey.GENERAL_AUDIO_SHDOW_SIZE, 5);
        setSize(LayoutKey.GENERAL_AUDIO_LONG_BAR_WIDTH, 20);
        setSize(LayoutKey.GENERAL_AUDIO_TUTORIAL_SIZE, 160);
        setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_TOP_MARGIN, 20);
        setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_SIDE_MARGIN, 10);
        setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_WIDTH, 140);
        setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_HEIGHT, 80);
        setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_WIDTH, 300);
        setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_HEIGHT, 140);
        setSize(LayoutKey.SPLASH2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 35);
        setSize(LayoutKey.GENERAL_CLOSE_SIZE, 100);
        setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_WIDTH, 720);
        setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 140);
        setSize(LayoutKey.APPINSTALL_IMAGE_MASK_HEIGHT, 180);
        setSize(LayoutKey.APPINSTALL_IMAGE_SIDE_MARGIN, 30);
        setSize(LayoutKey.APPINSTALL_IMAGE_INFO_LEFT_MARGIN, 10);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_WIDTH, 100);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 100);
        setSize(LayoutKey.APPINSTALL_IMAGE_INFO_ICON_LEFT_MARGIN, 20);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TITLE_SIZE, 30);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 570);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TEXT_SIZE, 30);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 32);
        setSize(LayoutKey.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 30);
        setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_WIDTH, 360);
        setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_HEIGHT, 110);
        setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_WIDTH, 360);
        setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_HEIGHT, 110);
        setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_MARGIN, 20);

        if (ratio == AspectRatio.RATIO_167) {
            // 5:3 (1.67:1)
            setSize(LayoutKey.SCREEN_WIDTH, 1202);
            setSize(LayoutKey.SCREEN_HEIGHT, 720);
            setSize(LayoutKey.CONTENT_WIDTH, 1162);
            setSize(LayoutKey.CONTENT_HEIGHT, 652);
            setSize(LayoutKey.GENERAL_AUDIO_SIDE_MARGIN, 14);
            setSize(LayoutKey.GENERAL_COUNTDOWN_SIDE_MARGIN, 19);
            setSize(LayoutKey.GENERAL_COUNTDOWN_TEXT_SIZE, 27);
            setSize(LayoutKey.GENERAL_ENGAGE_WIDTH, 290);
            setSize(LayoutKey.GENERAL_ENGAGE_HEIGHT, 135);
            setSize(LayoutKey.GENERAL_AUDIO_WAVE_HEIGHT, 48);
            setSize(LayoutKey.GENERAL_AUDIO_MIN_HEIGHT, 9);
            setSize(LayoutKey.GENERAL_AUDIO_MAX_HEIGHT, 38);
            setSize(LayoutKey.GENERAL_AUDIO_SHDOW_SIZE, 4);
            setSize(LayoutKey.GENERAL_AUDIO_LONG_BAR_WIDTH, 19);
            setSize(LayoutKey.GENERAL_AUDIO_TUTORIAL_SIZE, 154);
            setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_TOP_MARGIN, 19);
            setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
            setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_WIDTH, 135);
            setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_HEIGHT, 77);
            setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_WIDTH, 290);
            setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_HEIGHT, 135);
            setSize(LayoutKey.SPLASH2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 33);
            setSize(LayoutKey.GENERAL_CLOSE_SIZE, 97);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_WIDTH, 697);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 135);
            setSize(LayoutKey.APPINSTALL_IMAGE_MASK_HEIGHT, 174);
            setSize(LayoutKey.APPINSTALL_IMAGE_SIDE_MARGIN, 29);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_LEFT_MARGIN, 9);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_WIDTH, 96);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 96);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_ICON_LEFT_MARGIN, 19);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TITLE_SIZE, 29);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 551);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TEXT_SIZE, 29);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 30);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 29);
            setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_WIDTH, 348);
            setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_HEIGHT, 106);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_WIDTH, 348);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_HEIGHT, 106);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_MARGIN, 19);
        } else if (ratio == AspectRatio.RATIO_16) {
            // 16:10 (1.60:1)
            setSize(LayoutKey.SCREEN_WIDTH, 1152);
            setSize(LayoutKey.SCREEN_HEIGHT, 720);
            setSize(LayoutKey.CONTENT_WIDTH, 1112);
            setSize(LayoutKey.CONTENT_HEIGHT, 624);
            setSize(LayoutKey.GENERAL_AUDIO_SIDE_MARGIN, 13);
            setSize(LayoutKey.GENERAL_COUNTDOWN_SIDE_MARGIN, 18);
            setSize(LayoutKey.GENERAL_COUNTDOWN_TEXT_SIZE, 25);
            setSize(LayoutKey.GENERAL_ENGAGE_WIDTH, 278);
            setSize(LayoutKey.GENERAL_ENGAGE_HEIGHT, 129);
            setSize(LayoutKey.GENERAL_AUDIO_WAVE_HEIGHT, 46);
            setSize(LayoutKey.GENERAL_AUDIO_MIN_HEIGHT, 9);
            setSize(LayoutKey.GENERAL_AUDIO_MAX_HEIGHT, 37);
            setSize(LayoutKey.GENERAL_AUDIO_SHDOW_SIZE, 4);
            setSize(LayoutKey.GENERAL_AUDIO_LONG_BAR_WIDTH, 18);
            setSize(LayoutKey.GENERAL_AUDIO_TUTORIAL_SIZE, 148);
            setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_TOP_MARGIN, 18);
            setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
            setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_WIDTH, 129);
            setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_HEIGHT, 74);
            setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_WIDTH, 278);
            setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_HEIGHT, 129);
            setSize(LayoutKey.SPLASH2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 32);
            setSize(LayoutKey.GENERAL_CLOSE_SIZE, 93);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_WIDTH, 667);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 129);
            setSize(LayoutKey.APPINSTALL_IMAGE_MASK_HEIGHT, 166);
            setSize(LayoutKey.APPINSTALL_IMAGE_SIDE_MARGIN, 27);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_LEFT_MARGIN, 9);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_WIDTH, 92);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 92);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_ICON_LEFT_MARGIN, 18);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TITLE_SIZE, 27);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 528);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TEXT_SIZE, 27);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 29);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 27);
            setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_WIDTH, 333);
            setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_HEIGHT, 101);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_WIDTH, 333);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_HEIGHT, 101);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_MARGIN, 18);
        } else if (ratio == AspectRatio.RATIO_15) {
            // 15:10 (1.50:1)
            setSize(LayoutKey.SCREEN_WIDTH, 1080);
            setSize(LayoutKey.SCREEN_HEIGHT, 720);
            setSize(LayoutKey.CONTENT_WIDTH, 1040);
            setSize(LayoutKey.CONTENT_HEIGHT, 585);
            setSize(LayoutKey.GENERAL_AUDIO_SIDE_MARGIN, 13);
            setSize(LayoutKey.GENERAL_COUNTDOWN_SIDE_MARGIN, 17);
            setSize(LayoutKey.GENERAL_COUNTDOWN_TEXT_SIZE, 24);
            setSize(LayoutKey.GENERAL_ENGAGE_WIDTH, 260);
            setSize(LayoutKey.GENERAL_ENGAGE_HEIGHT, 121);
            setSize(LayoutKey.GENERAL_AUDIO_WAVE_HEIGHT, 43);
            setSize(LayoutKey.GENERAL_AUDIO_MIN_HEIGHT, 8);
            setSize(LayoutKey.GENERAL_AUDIO_MAX_HEIGHT, 34);
            setSize(LayoutKey.GENERAL_AUDIO_SHDOW_SIZE, 4);
            setSize(LayoutKey.GENERAL_AUDIO_LONG_BAR_WIDTH, 17);
            setSize(LayoutKey.GENERAL_AUDIO_TUTORIAL_SIZE, 138);
            setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_TOP_MARGIN, 17);
            setSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_SIDE_MARGIN, 8);
            setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_WIDTH, 121);
            setSize(LayoutKey.SPLASH2_ROTATE_P_DONE_HEIGHT, 69);
            setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_WIDTH, 260);
            setSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_HEIGHT, 121);
            setSize(LayoutKey.SPLASH2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 30);
            setSize(LayoutKey.GENERAL_CLOSE_SIZE, 87);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_WIDTH, 624);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_HEIGHT, 121);
            setSize(LayoutKey.APPINSTALL_IMAGE_MASK_HEIGHT, 156);
            setSize(LayoutKey.APPINSTALL_IMAGE_SIDE_MARGIN, 26);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_LEFT_MARGIN, 8);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_WIDTH, 86);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_HEIGHT, 86);
            setSize(LayoutKey.APPINSTALL_IMAGE_INFO_ICON_LEFT_MARGIN, 17);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TITLE_SIZE, 26);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH, 494);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TEXT_SIZE, 26);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE, 27);
            setSize(LayoutKey.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE, 26);
            setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_WIDTH, 312);
            setSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_HEIGHT, 95);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_WIDTH, 312);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_HEIGHT, 95);
            setSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_MARGIN, 17);
        }
    }

    /**
     * Converts base values to device pixels in place. SCREEN_WIDTH and SCREEN_HEIGHT are replaced
     * with the real landscape pixel sizes instead of being scaled, text sizes go through
     * scaleFontSize and every other key through scaleSize. Running it twice without
     * applyRatioSizes in between would scale each value twice.
     */
    private void scaleAllSizes() {
        // A 720x1280 portrait reading ends up here as 1280 wide and 720 high because of the swap
        // in setScreenMetrics.
        setSize(LayoutKey.SCREEN_WIDTH, screenWidth);
        setSize(LayoutKey.SCREEN_HEIGHT, screenHeight);
        // E.g. on 1920x1080, CONTENT_WIDTH 1200 becomes floor(1200 * 1.5) = 1800.
        scaleSize(LayoutKey.CONTENT_WIDTH);
        scaleSize(LayoutKey.CONTENT_HEIGHT);
        scaleSize(LayoutKey.GENERAL_AUDIO_SIDE_MARGIN);
        scaleSize(LayoutKey.GENERAL_COUNTDOWN_SIDE_MARGIN);
        // Text sizes follow display density rather than screen width; switching this to scaleSize
        // would size text by width alone.
        scaleFontSize(LayoutKey.GENERAL_COUNTDOWN_TEXT_SIZE);
        scaleSize(LayoutKey.GENERAL_ENGAGE_WIDTH);
        scaleSize(LayoutKey.GENERAL_ENGAGE_HEIGHT);
        scaleSize(LayoutKey.GENERAL_AUDIO_WAVE_HEIGHT);
        scaleSize(LayoutKey.GENERAL_AUDIO_MIN_HEIGHT);
        scaleSize(LayoutKey.GENERAL_AUDIO_MAX_HEIGHT);
        scaleSize(LayoutKey.GENERAL_AUDIO_SHDOW_SIZE);
        scaleSize(LayoutKey.GENERAL_AUDIO_LONG_BAR_WIDTH);
        scaleSize(LayoutKey.GENERAL_AUDIO_TUTORIAL_SIZE);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_TOP_MARGIN);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_AUDIO_SIDE_MARGIN);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_DONE_WIDTH);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_DONE_HEIGHT);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_WIDTH);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_ENGAGE_HEIGHT);
        scaleSize(LayoutKey.SPLASH2_ROTATE_P_COUNTDOWN_LEFT_MARGIN);
        scaleSize(LayoutKey.GENERAL_CLOSE_SIZE);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_WIDTH);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_INFO_AREA_HEIGHT);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_MASK_HEIGHT);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_SIDE_MARGIN);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_INFO_LEFT_MARGIN);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_WIDTH);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_APP_ICON_HEIGHT);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_INFO_ICON_LEFT_MARGIN);
        scaleFontSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TITLE_SIZE);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_APP_INFO_TEXT_WIDTH);
        scaleFontSize(LayoutKey.APPINSTALL_IMAGE_APP_COMMENT_TEXT_SIZE);
        scaleFontSize(LayoutKey.APPINSTALL_IMAGE_APP_NAME_TEXT_SIZE);
        scaleFontSize(LayoutKey.APPINSTALL_IMAGE_APP_DESC_TEXT_SIZE);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_WIDTH);
        scaleSize(LayoutKey.APPINSTALL_IMAGE_INSTALL_HEIGHT);
        scaleSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_WIDTH);
        scaleSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_HEIGHT);
        scaleSize(LayoutKey.APPINSTALL_VIDEO_INSTALL_MARGIN);
    }

    /**
     * Recomputes every size from a density and a pixel pair given in either order, and may be
     * called again, for instance after the display changes. A zero height makes the ratio infinite
     * or NaN, which new BigDecimal rejects with NumberFormatException after the three fields are
     * set but before any size is written.
     */
    public void setScreenMetrics(float density, int screenWidth, int screenHeight) {
        this.density = density;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Equal sides keep their order and give a ratio of 1.00, which falls to RATIO_15.
        if (screenWidth < screenHeight) {
            // Reverse width and height
            this.screenHeight = screenWidth;
            this.screenWidth = screenHeight;
        }

        // Base scale against the 1280px reference width
        scale = (double)this.screenWidth / 1280;
        isTablet = DeviceUtil.isTablet();

        // Pick the supported aspect ratio from the width/height ratio rounded to two decimals
        double ratio = (double)this .screenWidth / this.screenHeight;
        // Rounding half-up to two decimals lets near-16:9 panels count as 1.78: 1920x1080 gives
        // 1.7777…, which becomes 1.78, while 1280x800 gives exactly 1.60.
        double oneDecimalRatio = new BigDecimal(ratio).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // The thresholds are float literals widened to double, which puts them slightly below 1.78
        // and 1.67, so a rounded value of exactly 1.78 or 1.67 still passes.
        if (oneDecimalRatio >= 1.78f) {
            this.ratio = AspectRatio.RATIO_178;
        } else if (oneDecimalRatio >= 1.67f) {
            this.ratio = AspectRatio.RATIO_167;
            // E.g. 2000x1200 rounds to 1.67, so scale is 2000 / 1202, about 1.664.
            scale = (double)this.screenWidth / 1202;
        } else if (oneDecimalRatio >= 1.60) {
            this.ratio = AspectRatio.RATIO_16;
            // E.g. 1280x800 gives scale 1280 / 1152, about 1.111, so CONTENT_WIDTH 1112 becomes
            // floor(1235.6) = 1235.
            scale = (double)this.screenWidth / 1152;
        } else {
            this.ratio = AspectRatio.RATIO_15;
            // E.g. 1024x768 rounds to 1.33, so scale is 1024 / 1080, about 0.948; being below 1.0,
            // it moves scaleFontSize into its reduced branch.
            scale = (double)this.screenWidth / 1080;
        }

        // Both steps run on every call, so a repeated call starts again from the base tables
        // instead of compounding earlier scaling.
        applyRatioSizes();
        scaleAllSizes();
    }

    /**
     * Returns the finished pixel value for the key. An instance from getInstance is already
     * filled; before any setScreenMetrics call every key would read 0.
     */
    public int getSize(LayoutKey key) {
        return readSize(key);
    }

    private int readSize(LayoutKey key) {
        return sizes[key.ordinal()];
    }

    private void setSize(LayoutKey key, int value) {
        sizes[key.ordinal()] = value;
    }

    /**
     * Flooring always rounds down, so small values shrink first: shadow size 5 at scale 0.8
     * becomes 4, and a base of 1 becomes 0 at any scale below 1.0.
     */
    private void scaleSize(LayoutKey key) {
        int value = sizes[key.ordinal()];
        value = (int)Math.floor(value * scale);
        sizes[key.ordinal()] = value;
    }

    /**
     * Picks one of three rules: tablets keep the base value, and other devices use half the base
     * value times density, reduced further when scale is below 1.0. Unlike scaleSize, the scale
     * factor plays no part at all when it is 1.0 or more.
     */
    private void scaleFontSize(LayoutKey key) {
        int value = sizes[key.ordinal()];

        if (isTablet) {
            // value * 2 / 2 returns value itself, so the base size passes through unchanged.
            value = (int)Math.floor((float)value * 2 / 2f);
            sizes[key.ordinal()] = value;
        } else if (scale >= 1.0) {
            // E.g. base 28 at density 3.0 gives floor(14 * 3.0) = 42.
            value = (int)Math.floor((float)value / 2 * density);
            sizes[key.ordinal()] = value;
        } else {
            // s averages scale with 1 and then averages that with 1 again, so for scale in [0, 1)
            // it stays between 0.75 and 1 and shrinks text much less than the layout. E.g. scale
            // 0.948 gives s = (0.974 + 1) / 2 = 0.987.
            double s = ((scale + 1) / 2 + 1) / 2;
            // E.g. base 28, density 2.0, s 0.987: 14 * 2.0 * 0.987 = 27.6, floored to 27.
            value = (int)Math.floor((float)value / 2 * density * s);
            sizes[key.ordinal()] = value;
        }
    }

}
