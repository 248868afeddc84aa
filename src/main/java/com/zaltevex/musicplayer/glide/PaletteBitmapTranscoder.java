/*
 * Turns a decoded Bitmap into a PaletteBitmap by generating a Palette of at most 24 colors from it
 * and wrapping both in a PaletteResource. That resource gives the bitmap back to Glide's bitmap
 * pool when it is recycled. The pool is fetched once in the constructor, and the
 * clearPaletteFilters flag chosen there applies to every transcode.
 */
package com.zaltevex.musicplayer.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;

/**
 * The transcoder which transforms a {@code Bitmap} to a {@code PaletteBitmap}
 */
public class PaletteBitmapTranscoder implements com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Bitmap, PaletteBitmap> {

    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    private final boolean clearPaletteFilters;

    public PaletteBitmapTranscoder(final Context context, boolean clearPaletteFilters) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.clearPaletteFilters = clearPaletteFilters;
    }

    @Override
    public Resource<PaletteBitmap> transcode(final Resource<Bitmap> bitmapResource) {
        final android.support.v7.graphics.Palette palette;

        // The palette is generated synchronously on whatever thread runs this transcode.
        final Bitmap bitmap = bitmapResource.get();

        // Both branches set the same value 24; the flag only decides whether its filters are cleared
        // first.
        if (this.clearPaletteFilters) {
            final android.support.v7.graphics.Palette.Builder builder = new android.support.v7.graphics.Palette.Builder(bitmap);
            // drop the builder's default filters
            builder.clearFilters();
            builder.maximumColorCount(24);
            palette = builder.generate();
        } else {
            final android.support.v7.graphics.Palette.Builder builder = new android.support.v7.graphics.Palette.Builder(bitmap);
            builder.maximumColorCount(24);
            palette = builder.generate();
        }

        final PaletteBitmap paletteBitmap = new PaletteBitmap(bitmap, palette);
        // The resource gets the pool so that the bitmap can go back to it when Glide releases this
        // PaletteBitmap.
        return new PaletteResource(paletteBitmap, this.bitmapPool);
    }

    @Override
    public String getId() {
        return PaletteBitmapTranscoder.class.getName();
    }

}
