package com.zaltevex.musicplayer.models.spotify.artist;

import java.util.List;

/**
 * Gson model of a Spotify artist search: artists.items[].images.
 */
public class SpotifyArtistSearchResponse {
    public Artists artists;

    public static class Artists {
        public List<Item> items;
    }

    public static class Item {
        public List<SpotifyArtistImage> images;
    }
}
