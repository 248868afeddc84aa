/*
 * Glide factory that gives each build request a new AlbumArtLoader bound to the supplied context;
 * it keeps no state, so teardown has nothing to release.
 */
package com.zaltevex.musicplayer.glide;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

final class AlbumArtLoaderFactory implements ModelLoaderFactory<AlbumArt, InputStream> {
    @Override
    public ModelLoader<AlbumArt, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
        return new AlbumArtLoader(context);
    }

    @Override
    public void teardown() {
    }
}
