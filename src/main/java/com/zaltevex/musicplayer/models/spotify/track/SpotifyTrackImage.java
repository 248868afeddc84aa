package com.zaltevex.musicplayer.models.spotify.track;

/** Gson model of one Spotify album image. */
public class SpotifyTrackImage {
    public String url;
    public int width;
    public int height;
}
