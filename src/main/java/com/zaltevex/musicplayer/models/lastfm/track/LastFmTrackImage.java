package com.zaltevex.musicplayer.models.lastfm.track;

import com.google.gson.annotations.SerializedName;

/** Gson model of one Last.fm image: its url ("#text") and size name ("small" ... "mega"). */
public class LastFmTrackImage {
    @SerializedName("#text")
    public String url;
    public String size;
}
