package com.zaltevex.musicplayer.dialogs;

import android.os.Build;

/**
 * The Android version checks that the app's features depend on.
 */
public final class SdkUtils {
    /**
     * Before Lollipop (21), which also brought AudioManager.ACTION_HEADSET_PLUG.
     */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * LoudnessEnhancer exists from KitKat (19).
     */
    public static boolean isLoudnessSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Window.setStatusBarColor exists from Lollipop (21).
     */
    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * SYSTEM_UI_FLAG_LAYOUT_STABLE and SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN exist from Jelly Bean (16).
     */
    public static boolean supportsLayoutBehindStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from KitKat (19).
     */
    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Progress and thumb tint lists exist from Lollipop (21).
     */
    public static boolean supportsTintList() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * ViewTreeObserver.removeOnGlobalLayoutListener exists from Jelly Bean (16).
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * From Lollipop (21) CardView adds no padding of its own for its shadow, so cards need
     * spacing from an item decoration.
     */
    public static boolean useCardSpacing() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
