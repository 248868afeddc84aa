package com.zaltevex.musicplayer.models.lastfm.artist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a Last.fm artist.getInfo answer: artist.image[].
 */
public class LastFmArtistInfoResponse {
    public Artist artist;

    public static class Artist {
        @SerializedName("image")
        public List<LastFmImage> images;
    }
}
