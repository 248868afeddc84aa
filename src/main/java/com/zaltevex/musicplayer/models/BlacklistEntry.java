package com.zaltevex.musicplayer.models;

/**
 * A blacklisted track (type 1) or album (type 2), identified by its MediaStore id (blacklistId);
 * entity mapped to table "BLACKLIST".
 */
public class BlacklistEntry {
    public long blacklistId;
    public String name;
    public String artist;
    public int type;
    public Long id;

    public BlacklistEntry() {
    }

    public BlacklistEntry(long blacklistId, String name, String artist, int type, Long id) {
        this.blacklistId = blacklistId;
        this.name = name;
        this.artist = artist;
        this.type = type;
        this.id = id;
    }
}
