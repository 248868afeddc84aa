/*
 * Gson fills track, then album, then images from the JSON; any level missing there stays null, so
 * callers must check each one.
 */
package com.zaltevex.musicplayer.models.lastfm.track;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a Last.fm track.getInfo answer: track.album.image[].
 */
public class LastFmTrackInfoResponse {
    public Track track;

    public static class Track {
        public Album album;
    }

    public static class Album {
        @SerializedName("image")
        public List<LastFmTrackImage> images;
    }
}
