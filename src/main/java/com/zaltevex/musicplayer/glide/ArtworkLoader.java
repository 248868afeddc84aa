/*
 * Glide stream loader for ArtworkKey models. Each fetch creates a new ArtistArtworkFetcher when
 * the type is exactly "artist", or a TrackArtworkFetcher for any other type. It passes the id and
 * the requested width and height, and keeps the returned stream so that cleanup can close it.
 */
package com.zaltevex.musicplayer.glide;

import com.zaltevex.musicplayer.artwork.ArtistArtworkFetcher;
import com.zaltevex.musicplayer.artwork.TrackArtworkFetcher;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;

import java.io.InputStream;

final class ArtworkLoader implements com.bumptech.glide.load.model.stream.StreamModelLoader<ArtworkKey> {
    @Override
    public com.bumptech.glide.load.data.DataFetcher getResourceFetcher(final ArtworkKey key, final int width, final int height) {

        return new com.bumptech.glide.load.data.DataFetcher() {

            private InputStream stream;

            @Override
            public Object loadData(com.bumptech.glide.Priority priority) {
                // The type must not be null, since equals is called on it.
                if (key.type.equals("artist")) {
                    stream = new ArtistArtworkFetcher().openImage(key.id, width, height);
                } else {
                    stream = new TrackArtworkFetcher().openTrackImage(key.id, width, height);
                }
                return stream;
            }

            @Override
            public void cleanup() {
                AlarmHelper.closeQuietly(stream);
            }

            @Override
            public String getId() {
                // The type and the id together identify this fetch.
                return key.type + ":" + key.id;
            }

            @Override
            public void cancel() {

            }
        };
    }

}
