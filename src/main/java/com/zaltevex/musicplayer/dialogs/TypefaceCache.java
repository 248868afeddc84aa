/*
 * Returns one Typeface per style key, creating it on the first request and reusing it afterwards
 * from a static map shared by all callers. "light" and "medium" load Roboto assets, while
 * "regular" and any other key use RegularTypeface.load. An unknown key such as "bold" is cached
 * under "bold" itself. A null key throws when the switch runs.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {
    private static final Map<String, Typeface> typefaceCache =
            new HashMap<>();

    public static Typeface getTypeface(Context context, String value) {
        if (!typefaceCache.containsKey(value)) {
            Typeface fontType;
            switch (value) {
                case "light":
                    fontType = Typeface.createFromAsset(context.getAssets(),
                            "fonts/Roboto-Light.ttf");
                    break;
                case "regular":
                    fontType = RegularTypeface.load(context);
                    break;
                case "medium":
                    fontType = Typeface.createFromAsset(context.getAssets(),
                            "fonts/Roboto-Medium.ttf");
                    break;
                default:
                    fontType = RegularTypeface.load(context);
                    break;
            }
            typefaceCache.put(value, fontType);
        }
        return typefaceCache.get(value);
    }
}
