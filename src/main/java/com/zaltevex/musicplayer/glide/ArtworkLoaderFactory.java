package com.zaltevex.musicplayer.glide;

import android.content.Context;

import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

final class ArtworkLoaderFactory implements m<ArtworkKey, InputStream> {
    @Override
    public l<ArtworkKey, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 multiFactory) {
        // Builds a new stateless loader per call.
        return new ArtworkLoader();
    }
}
