package com.zaltevex.musicplayer.glide;

import com.bumptech.glide.load.b.k;

/**
 * Wraps a PaletteBitmap so that releasing the resource returns or recycles its bitmap.
 */
final class PaletteResource implements k {

    private final PaletteBitmap paletteBitmap;
    private final com.bumptech.glide.load.b.a.c_2 bitmapPool;

    public PaletteResource(final PaletteBitmap paletteBitmap, final com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        this.paletteBitmap = paletteBitmap;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Object a() {
        return this.paletteBitmap;
    }

    @Override
    public int b() {
        // Size is taken from the bitmap alone.
        return com.bumptech.glide.i.h.a(this.paletteBitmap.bitmap);
    }

    @Override
    public void c() {
        // recycle the bitmap if the pool does not take it back
        if (!this.bitmapPool.a(this.paletteBitmap.bitmap)) {
            // After release, the bitmap in paletteBitmap must not be used again.
            this.paletteBitmap.bitmap.recycle();
        }
    }
}
