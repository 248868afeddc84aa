/*
 * A TextView that applies the typeface TypefaceCache returns for "regular" as soon as it is built
 * from a Context.
 */
package com.zaltevex.musicplayer.views;

import android.content.Context;
import android.widget.TextView;

import com.zaltevex.musicplayer.dialogs.TypefaceCache;

/**
 * TextView in the app's regular typeface.
 */
public class RegularTextView extends TextView {
    public RegularTextView(Context context) {
        super(context);
        setTypeface(TypefaceCache.getTypeface(context, "regular"));
    }
}
