package com.zaltevex.musicplayer.glide;

import android.graphics.Bitmap;

/**
 * Holds a {@link android.graphics.Bitmap} together with the palette generated from it.
 * The bitmap is released through {@link PaletteResource}.
 */
public class PaletteBitmap {

    /**
     * The palette is derived from this bitmap.
     */
    public final Bitmap bitmap;
    public final android.support.v7.graphics.Palette palette;

    public PaletteBitmap(final Bitmap bitmap, final android.support.v7.graphics.Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }

}
