/*
 * Glide factory that returns a new ArtworkLoader on every build; the loader needs neither the
 * context nor the multi-factory, and teardown has nothing to release.
 */
package com.zaltevex.musicplayer.glide;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

final class ArtworkLoaderFactory implements ModelLoaderFactory<ArtworkKey, InputStream> {
    @Override
    public ModelLoader<ArtworkKey, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
        return new ArtworkLoader();
    }

    @Override
    public void teardown() {
    }
}
