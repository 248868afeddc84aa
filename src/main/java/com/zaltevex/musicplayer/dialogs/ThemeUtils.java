/*
 * Reads a single color for a given attribute from the context's current theme, through a
 * TypedArray that is recycled after the read.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Helpers for resolving color attributes from the current theme.
 */
public final class ThemeUtils {

    public static int getThemeColor(final Context context, final int themeAttribute) {
        final int color;
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[]{themeAttribute});
        // Yields 0 when the attribute resolves to no color.
        color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getThemeColorOrDefault(final Context context, final int themeAttribute) {
        int color;
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(new TypedValue().data, new int[]{themeAttribute});
            color = a.getColor(0, 0);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading falls back to white rather than propagating, unlike
            // getThemeColor, which lets the exception reach its caller.
            color = Color.WHITE;
        }

        return color;
    }
}
