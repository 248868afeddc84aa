package com.zaltevex.musicplayer.models.spotify.artist;

/** Gson model of one Spotify artist image. */
public class SpotifyArtistImage {
    public String url;
    public int width;
    public int height;
}
