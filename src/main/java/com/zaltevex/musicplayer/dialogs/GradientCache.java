/*
 * Builds and caches rectangle drawables that paint a vertical gradient of one color, fading from
 * fully transparent at the top to the color's own alpha at the bottom. getGradient derives a key
 * from the color and returns the cached drawable if there is one. Otherwise it fills a 20-stop
 * color array, attaches a shader factory that stretches a LinearGradient over the drawable's
 * height, and stores the result in a 10-entry LRU cache.
 */
package com.zaltevex.musicplayer.dialogs;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;

public final class GradientCache {

    // no more than 10 entries in cache
    private static final LruCache<Integer, Drawable> cache = new LruCache<>(10);

    public static Drawable getGradient(final int color) {
        // The key works out to color * 961 + 700 with int wraparound; multiplying by an odd number
        // is one-to-one modulo 2^32, so two different colors never share a key.
        int hash = color;
        hash = (hash * 31) + 20;
        hash = (hash * 31) + 80;

        Drawable drawable = cache.get(hash);
        if (drawable == null) {

            final int length = Math.max(20, 2);

            final int[] colors = new int[length];

            // vertical gradient running from the top edge to the bottom edge
            final ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
                }
            };


            {
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int alpha = Color.alpha(color);

                // With alpha 255 the stops run from 0 at i = 0, through (10/19)^3 * 255 ≈ 37 at i
                // = 10, to 255 at i = 19.
                for (int i = 0; i < length; i++) {
                    // alpha rises along a cubic curve up to the color's own alpha
                    colors[i] = Color.argb(
                            (int) (Math.max(0f, Math.min(1f, (float) Math.pow((1f * i / (length - 1)), 3))) * alpha),
                            red, green, blue);

                }
            }

            final PaintDrawable shapeDrawable = new PaintDrawable();

            shapeDrawable.setShape(new RectShape());

            shapeDrawable.setShaderFactory(factory);

            drawable = shapeDrawable;

            // While this entry stays cached, later callers asking for the same color get this same
            // Drawable instance and share its state.
            cache.put(hash, drawable);
        }
        return drawable;
    }
}
