/*
 * Holds an artist's MediaStore id, picture uri, name and album and track counts as an immutable
 * Parcelable. writeToParcel and CREATOR must keep the same field order, because the Parcel carries
 * no field names.
 */
package com.zaltevex.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A MediaStore artist. artUri names the artist's picture ("artist://name").
 */
public class Artist implements Parcelable {
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel parcel) {
            // The two ints are read as albumCount, then trackCount, matching the write order;
            // swapping them would silently exchange the counts rather than fail.
            return new Artist(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readInt(),
                    parcel.readInt());
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public final long id;
    public final String artUri;
    public final String name;
    public final int albumCount;
    public final int trackCount;

    public Artist(long id, String artUri, String name, int albumCount, int trackCount) {
        this.id = id;
        this.artUri = artUri;
        this.name = name;
        this.albumCount = albumCount;
        this.trackCount = trackCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(artUri);
        parcel.writeString(name);
        parcel.writeInt(albumCount);
        parcel.writeInt(trackCount);
    }
}
