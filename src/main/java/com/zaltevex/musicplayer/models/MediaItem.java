package com.zaltevex.musicplayer.models;

/**
 * A track known only by its MediaStore id and file path, as streamed when adding many items.
 */
public class MediaItem {
    public final long id;
    public final String data;

    public MediaItem(long id, String data) {
        this.id = id;
        this.data = data;
    }

    public Track getTrack() {
        return new Track(id, null, null, 0, data, null, null);
    }
}
