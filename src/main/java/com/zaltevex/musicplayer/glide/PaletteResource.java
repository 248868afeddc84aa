/*
 * Glide resource holding a PaletteBitmap. get hands out the wrapper and getSize counts only the
 * bitmap's bytes, not the palette. recycle offers the bitmap back to the pool, or recycles it
 * outright if the pool refuses it, after which no holder may draw it.
 */
package com.zaltevex.musicplayer.glide;

import com.bumptech.glide.load.engine.Resource;

final class PaletteResource implements Resource {

    private final PaletteBitmap paletteBitmap;
    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    public PaletteResource(final PaletteBitmap paletteBitmap, final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        this.paletteBitmap = paletteBitmap;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Object get() {
        return this.paletteBitmap;
    }

    @Override
    public int getSize() {
        return com.bumptech.glide.util.Util.getBitmapByteSize(this.paletteBitmap.bitmap);
    }

    @Override
    public void recycle() {
        // recycle the bitmap if the pool does not take it back
        if (!this.bitmapPool.put(this.paletteBitmap.bitmap)) {
            this.paletteBitmap.bitmap.recycle();
        }
    }
}
