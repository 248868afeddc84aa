package com.zaltevex.musicplayer.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.k;

/**
 * The transcoder which transforms a {@code Bitmap} to a {@code PaletteBitmap}
 */
public class PaletteBitmapTranscoder implements com.bumptech.glide.load.resource.e.c_2<Bitmap, PaletteBitmap> {

    private final com.bumptech.glide.load.b.a.c_2 bitmapPool;
    private final boolean clearPaletteFilters;

    public PaletteBitmapTranscoder(final Context context, boolean clearPaletteFilters) {
        // The bitmap pool is fetched once and handed to every resource this transcoder creates.
        this.bitmapPool = g_2.a(context).b;
        this.clearPaletteFilters = clearPaletteFilters;
    }

    @Override
    public k<PaletteBitmap> a(final k<Bitmap> bitmapResource) {
        final android.support.v7.e.b_2 palette;

        final Bitmap bitmap = bitmapResource.a();

        // Both branches set the same value 24; the flag only decides whether builder.b is cleared
        // first.
        if (this.clearPaletteFilters) {
            final android.support.v7.e.b_2.a_2 builder = new android.support.v7.e.b_2.a_2(bitmap);
            // drop the builder's default filters
            builder.b.clear();
            builder.a = 24;
            palette = builder.a();
        } else {
            final android.support.v7.e.b_2.a_2 builder = new android.support.v7.e.b_2.a_2(bitmap);
            builder.a = 24;
            palette = builder.a();
        }

        final PaletteBitmap paletteBitmap = new PaletteBitmap(bitmap, palette);
        // The returned resource owns the bitmap; releasing it hands the bitmap to the pool or
        // recycles it.
        return new PaletteResource(paletteBitmap, this.bitmapPool);
    }

    @Override
    public String a() {
        // The id is the same whatever clearPaletteFilters is set to.
        return PaletteBitmapTranscoder.class.getName();
    }

}
