package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.zaltevex.musicplayer.models.Track;

/**
 * Rescans a track's file after its tags were edited, so the media store picks up the new tags.
 * It connects at once, scans once connected and disconnects when the scan completes. With a null
 * track there is nothing to scan and no connection is made. The owner releases the fields when it
 * is destroyed.
 */
public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection connection;
    public Context context;
    public Track track;

    public MediaScanner(Track track, Context context) {
        this.track = track;
        this.context = context;
        if (track != null) {
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        MediaScannerConnection connection = this.connection;
        Track track = this.track;
        if (connection != null && track != null) {
            connection.scanFile(track.path, null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        MediaScannerConnection connection = this.connection;
        if (connection != null) {
            connection.disconnect();
            this.connection = null;
        }
    }
}
