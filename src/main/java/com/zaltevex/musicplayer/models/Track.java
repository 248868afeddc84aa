/*
 * Carries one track, with its display data and queue state, across a Parcel; the private Parcel
 * constructor reads the fields in the order writeToParcel writes them. Identity rests on id alone:
 * equals and hashCode ignore every other field, so two Track objects with the same id but
 * different titles or queue numbers count as one in sets, maps and List.indexOf.
 */
package com.zaltevex.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A MediaStore audio track; entity mapped to table "TRACK", which holds the persisted play queue.
 * Two tracks are equal when they have the same id, so parceled copies match their originals.
 */
public class Track implements Parcelable {
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel parcel) {
            return new Track(parcel);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public Long id;
    public String artist;
    public String title;
    public long duration;
    public String path;
    public String albumName;
    public String albumID;
    public int notificationColor;
    public boolean haveSavedHalfDuration;
    public int queueNumber;

    public Track() {
    }

    /**
     * Short form for plain tracks: notificationColor and queueNumber start at 0 and
     * haveSavedHalfDuration at false. The primitive id is boxed, so a track built here never has a
     * null id.
     */
    public Track(long id, String artist, String title, long duration, String path, String albumName, String albumID) {
        this(id, artist, title, duration, path, albumName, albumID, 0, false, 0);
    }

    public Track(Long id, String artist, String title, long duration, String path, String albumName,
                 String albumID, int notificationColor, boolean haveSavedHalfDuration, int queueNumber) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.albumName = albumName;
        this.albumID = albumID;
        this.notificationColor = notificationColor;
        this.haveSavedHalfDuration = haveSavedHalfDuration;
        this.queueNumber = queueNumber;
    }

    private Track(Parcel parcel) {
        // id is read with readValue so that a null id survives the round trip; the boolean comes
        // back from an int, where any non-zero value means true.
        this((Long) parcel.readValue(Long.class.getClassLoader()), parcel.readString(), parcel.readString(),
                parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(),
                parcel.readInt() != 0, parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(id);
        parcel.writeString(artist);
        parcel.writeString(title);
        parcel.writeLong(duration);
        parcel.writeString(path);
        parcel.writeString(albumName);
        parcel.writeString(albumID);
        parcel.writeInt(notificationColor);
        parcel.writeInt(haveSavedHalfDuration ? 1 : 0);
        parcel.writeInt(queueNumber);
    }

    @Override
    public boolean equals(Object object) {
        // Two tracks with null ids are equal to each other; a null argument or a non-Track gives
        // false through instanceof.
        return object instanceof Track && (id == null ? ((Track) object).id == null : id.equals(((Track) object).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
