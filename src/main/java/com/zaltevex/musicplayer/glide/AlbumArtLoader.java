package com.zaltevex.musicplayer.glide;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.dialogs.AlarmHelper;

import java.io.IOException;
import java.io.InputStream;

final class AlbumArtLoader implements com.bumptech.glide.load.model.stream.StreamModelLoader<AlbumArt> {

    final Context context;

    AlbumArtLoader(Context context) {
        this.context = context;
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher getResourceFetcher(final AlbumArt model, final int width, final int height) {

        return new com.bumptech.glide.load.data.DataFetcher() {

            private InputStream inputStream;

            private InputStream openStream() throws IOException {
                if (model.uri == null) {
                    String albumArtUri = null;

                    final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums._ID,
                            MediaStore.Audio.AlbumColumns.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?", new String[] { model.albumId }, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            albumArtUri = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                        }
                        cursor.close();
                    }

                    // a "null" host marks albums without artwork
                    model.uri = albumArtUri != null && !albumArtUri.isEmpty() ?
                            Uri.parse(albumArtUri) :  Uri.parse("path://null");

                    new StringBuilder("model.uri = ").append(model.uri);
                } else if (model.uri.getHost().equals("null")) {
                    new StringBuilder("null null ").append(model.uri.getHost());
                    return this.inputStream = AlbumArtLoader.this.context.getAssets().open("bg_default_album_art.png");
                }

                try {
                    this.inputStream = AlbumArtLoader.
                            this.context.getContentResolver().openInputStream(model.uri);
                } catch (final Exception e) {

                    e.printStackTrace();
                    return this.inputStream = AlbumArtLoader.this.context.getAssets().open("bg_default_album_art.png");
                }
                return inputStream;
            }

            @Override
            public Object loadData(com.bumptech.glide.Priority priority) throws IOException {
                return openStream();
            }

            @Override public void cancel() { }

            @Override
            public void cleanup() {
                AlarmHelper.closeQuietly(this.inputStream);
            }

            @Override
            public String getId() {
                // Glide keys the fetched data by album id alone, so artwork is cached per album
                // whatever uri was found.
                return model.albumId;
            }
        };
    }

}
