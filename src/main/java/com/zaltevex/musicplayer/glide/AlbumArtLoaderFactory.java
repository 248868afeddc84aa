package com.zaltevex.musicplayer.glide;

import android.content.Context;

import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

final class AlbumArtLoaderFactory implements m<AlbumArt, InputStream> {
    @Override
    public l<AlbumArt, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 multiFactory) {
        // Builds a new loader per call, and multiFactory is not used.
        return new AlbumArtLoader(context);
    }
}
