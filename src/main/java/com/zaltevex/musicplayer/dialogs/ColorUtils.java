package com.zaltevex.musicplayer.dialogs;

import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;

public final class ColorUtils {
    /**
     * Keeps the swatch with the largest population. Because of >=, ties go to the later entry.
     * An empty list gives null.
     */
    public static Palette.Swatch dominantSwatch(Palette palette) {
        Palette.Swatch maxPopulationSwatch = null;
        for (Palette.Swatch swatch : palette.getSwatches()) {
            if (maxPopulationSwatch == null) {
                maxPopulationSwatch = swatch;
            } else if (swatch.getPopulation() >= maxPopulationSwatch.getPopulation()) {
                maxPopulationSwatch = swatch;
            }
        }
        return maxPopulationSwatch;
    }

    /**
     * Returns the first non-null of the vibrant, dark vibrant, dominant, muted and dark muted
     * swatches. If all are missing, it returns null.
     */
    public static Palette.Swatch pickTextSwatch(Palette palette) {
        Palette.Swatch swatch = palette.getSwatchForTarget(Target.VIBRANT);
        if (swatch != null) {
            return swatch;
        }
        swatch = palette.getSwatchForTarget(Target.DARK_VIBRANT);
        return swatch != null ? swatch : palette.getDominantSwatch() != null ? palette.getDominantSwatch() : palette.getSwatchForTarget(Target.MUTED) != null ? palette.getSwatchForTarget(Target.MUTED) : palette.getSwatchForTarget(Target.DARK_MUTED) != null ? palette.getSwatchForTarget(Target.DARK_MUTED) : null;
    }

    /**
     * True when the 0.299/0.587/0.114 weighted channel sum is at most 127.5 of 255.
     */
    public static boolean isDarkColor(int color) {
        return 1.0d - ((0.299d * Color.red(color)) + (0.587d * Color.green(color)) + (0.114d * Color.blue(color))) / 255.0d >= 0.5d;
    }

    public static int scrimColorFor(int backgroundColor) {
        // White and black are both opaque. After scaling, their alphas become 82
        // and 102.
        return isDarkColor(backgroundColor) ? withAlpha(Color.WHITE, 0.32f) : withAlpha(Color.BLACK, 0.4f);
    }
    public static int withAlpha(int baseColor, float alpha) {
        // Scales the existing alpha rather than replacing it. For example, alpha 128 at 0.5 gives
        // 64.
        int a = Math.round(Color.alpha(baseColor) * alpha);
        int r = Color.red(baseColor);
        int g = Color.green(baseColor);
        int b = Color.blue(baseColor);
        return Color.argb(a, r, g, b);
    }

    public static int withTextAlpha(int actionTextColor, int backgroundColor) {
        if (isDarkColor(backgroundColor)) {
            return withAlpha(actionTextColor, 0.5f);
        }
        return withAlpha(actionTextColor, 0.38f);
    }

    private static int withHintAlpha(int actionTextColor, int backgroundColor) {
        if (isDarkColor(backgroundColor)) {
            return withAlpha(actionTextColor, 0.7f);
        }
        return withAlpha(actionTextColor, 0.54f);
    }

    public static int dividerColor(int backgroundColor) {
        // An alpha of 0x22 is 34 of 255, about 13%.
        return isDarkColor(backgroundColor) ? Color.parseColor("#22FFFFFF") : Color.parseColor("#22000000");
    }

    /**
     * Colour of the loaded part of the now-playing progress bar over the given background: a
     * translucent white or black, like dividerColor but stronger (0x33 is 51 of 255, 20%).
     */
    public static int getProgressColor(int backgroundColor) {
        return isDarkColor(backgroundColor) ? Color.parseColor("#33FFFFFF") : Color.parseColor("#33000000");
    }

    /**
     * Returns {highlight, action, actionText}. While the contrast ratio against the swatch's colour
     * stays under 4.0, it falls back from the palette's vibrant colour to its muted one, then to
     * the swatch's own title and body text colours with no alpha scaling.
     */
    public static int[] chooseSwatchColors(int defaultHighlightColor, Palette palette, Palette.Swatch swatch) {
        int highlightColor = palette.getColorForTarget(Target.VIBRANT, defaultHighlightColor);
        int actionColor = withHintAlpha(highlightColor, swatch.getRgb());
        int actionTextColor = withTextAlpha(highlightColor, swatch.getRgb());

        if (android.support.v4.graphics.ColorUtils.calculateContrast(highlightColor, swatch.getRgb()) < 4.0d) {
            highlightColor = palette.getColorForTarget(Target.MUTED, defaultHighlightColor);
            actionColor = withHintAlpha(highlightColor, swatch.getRgb());
            actionTextColor = withTextAlpha(highlightColor, swatch.getRgb());
        }
        if (android.support.v4.graphics.ColorUtils.calculateContrast(highlightColor, swatch.getRgb()) < 4.0d) {
            highlightColor = swatch.getTitleTextColor();
            actionColor = actionTextColor = swatch.getBodyTextColor();
        }

        return new int[]{highlightColor, actionColor, actionTextColor};
    }
}
