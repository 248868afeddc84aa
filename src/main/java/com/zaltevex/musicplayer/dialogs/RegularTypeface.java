package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.graphics.Typeface;

public final class RegularTypeface {
    /**
     * Loads the regular face from assets. TypefaceCache keeps the result.
     */
    public static Typeface load(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }
}
