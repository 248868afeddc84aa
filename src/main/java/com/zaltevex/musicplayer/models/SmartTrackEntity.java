package com.zaltevex.musicplayer.models;

/**
 * Play statistics of one MediaStore track (smartTrackId); entity mapped to table "SMART_TRACK".
 */
public class SmartTrackEntity {
    public long smartTrackId;
    public int playCount;
    /** Epoch milliseconds. */
    public long lastPlayed;
    public int skipCount;
    /** 1 when the lyrics are explicit, else 0. */
    public int isExplicitLyrics;
    public Long id;

    public SmartTrackEntity() {
    }

    public SmartTrackEntity(long smartTrackId, int playCount, long lastPlayed, int skipCount, int isExplicitLyrics, Long id) {
        this.smartTrackId = smartTrackId;
        this.playCount = playCount;
        this.lastPlayed = lastPlayed;
        this.skipCount = skipCount;
        this.isExplicitLyrics = isExplicitLyrics;
        this.id = id;
    }
}
