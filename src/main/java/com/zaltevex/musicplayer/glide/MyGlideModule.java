package com.zaltevex.musicplayer.glide;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.InputStream;

public class MyGlideModule implements com.bumptech.glide.e.a_2 {
    @Override
    public void a(final Context context, final h_2 builder) {
        // Sets the builder to the library's PREFER_ARGB_8888 constant.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
        builder.h = new com.bumptech.glide.load.b.b.f(context, (byte) 0);
    }

    @Override
    public void a(g_2 registry) {
        // Registers these loaders so ArtworkKey and AlbumArt models can be loaded as InputStreams.
        registry.a(ArtworkKey.class, InputStream.class, new ArtworkLoaderFactory());
        registry.a(AlbumArt.class, InputStream.class, new AlbumArtLoaderFactory());
    }
}
