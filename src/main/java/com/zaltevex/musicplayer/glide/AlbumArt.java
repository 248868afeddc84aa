/*
 * Parcelable model for album artwork loads. It carries an album id and a uri that starts unset and
 * is filled in by AlbumArtLoader once the artwork location has been looked up, so the lookup
 * result travels with the object.
 */
package com.zaltevex.musicplayer.glide;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AlbumArt implements Parcelable {

    final String albumId;
    public Uri uri;

    public AlbumArt(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, id first and then uri;
     * changing one order without the other would mix them up.
     */
    protected AlbumArt(Parcel in) {
        albumId = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeParcelable(uri, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AlbumArt> CREATOR = new Parcelable.Creator<AlbumArt>() {
        @Override
        public AlbumArt createFromParcel(Parcel in) {
            return new AlbumArt(in);
        }

        @Override
        public AlbumArt[] newArray(int size) {
            return new AlbumArt[size];
        }
    };
}
