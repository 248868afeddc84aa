package com.zaltevex.musicplayer.models.lastfm.artist;

import com.google.gson.annotations.SerializedName;

/** Gson model of one Last.fm image: its url ("#text") and size name ("small" ... "mega"). */
public class LastFmImage {
    @SerializedName("#text")
    public String url;
    public String size;
}
