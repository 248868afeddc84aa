package com.zaltevex.musicplayer.models.spotify.track;

import java.util.List;

/**
 * Gson model of a Spotify track search: tracks.items[].explicit and tracks.items[].album.images.
 */
public class SpotifySearchResponse {
    public Tracks tracks;

    public static class Tracks {
        public List<Item> items;
    }

    public static class Item {
        public boolean explicit;
        public Album album;
    }

    public static class Album {
        public List<SpotifyTrackImage> images;
    }
}
