/*
 * Glide module that configures image loading. Decoding prefers 32-bit ARGB_8888 bitmaps and the
 * disk cache lives in the app's external cache directory. ArtworkKey and AlbumArt models are
 * registered to load InputStreams through their loader factories.
 */
package com.zaltevex.musicplayer.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

public class MyGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(ArtworkKey.class, InputStream.class, new ArtworkLoaderFactory());
        registry.register(AlbumArt.class, InputStream.class, new AlbumArtLoaderFactory());
    }
}
