/*
 * Carries an album's MediaStore fields as an immutable value that can travel in a Parcel.
 * writeToParcel writes the six fields in a fixed order and CREATOR reads them back in that same
 * order, so any field that is added or moved must change in both places.
 */
package com.zaltevex.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A MediaStore album. artPath is the album-art uri; year may be null.
 */
public class Album implements Parcelable {
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel parcel) {
            // Reads id, artPath, artist, name, songCount and year in write order. Each string is
            // one readString call, so the order of the constructor arguments must match the write
            // order exactly.
            return new Album(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readInt(), parcel.readString());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public final long id;
    public final String artPath;
    public final String artist;
    public final String name;
    public final int songCount;
    public final String year;

    public Album(long id, String artPath, String artist, String name, int songCount, String year) {
        this.id = id;
        this.artPath = artPath;
        this.artist = artist;
        this.name = name;
        this.songCount = songCount;
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(artPath);
        parcel.writeString(artist);
        parcel.writeString(name);
        parcel.writeInt(songCount);
        parcel.writeString(year);
    }
}
