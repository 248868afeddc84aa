package com.zaltevex.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlist implements Parcelable {
  public static final Creator<Playlist> CREATOR = new Creator() {
    @Override
    public final Object createFromParcel(Parcel parcel) {
      return new Playlist(parcel, ((byte) 0));
    }

    @Override
    public final Object[] newArray(int size) {
      return new Playlist[size];
    }
  };
  /**
   * Private; it is only read when writing to a Parcel.
   */
  private final long dateAdded;
  public final long id;
  public String name;
  public final long parentId;
  public final int trackCount;

  public Playlist(long id, String name, long dateAdded, int trackCount) {
    super();
    this.id = id;
    this.name = name;
    this.dateAdded = dateAdded;
    this.trackCount = trackCount;
    // Only the (name, parentId) constructor sets a parent; here parentId is always -1.
    this.parentId = -1;
    return;
  }

  /**
   * Field order must match writeToParcel: id, name, dateAdded, trackCount, parentId.
   */
  private Playlist(Parcel parcel) {
    super();
    this.id = parcel.readLong();
    this.name = parcel.readString();
    this.dateAdded = parcel.readLong();
    this.trackCount = parcel.readInt();
    this.parentId = parcel.readLong();
    return;
  }

  Playlist(Parcel parcel, byte ignored) {
    this(parcel);
    return;
  }

  /**
   * Builds a playlist from a name and a parent id alone: id is fixed at -40, and dateAdded and
   * trackCount at 0.
   */
  public Playlist(String name, long parentId) {
    super();
    this.id = -40;
    this.name = name;
    this.dateAdded = 0;
    this.trackCount = 0;
    this.parentId = parentId;
    return;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Playlists are equal when their names are, so a probe finds a same-named playlist in a list. */
  @Override
  public boolean equals(Object object) {
    return object instanceof Playlist && (name == null ? ((Playlist) object).name == null : name.equals(((Playlist) object).name));
  }

  @Override
  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(this.id);
    parcel.writeString(this.name);
    parcel.writeLong(this.dateAdded);
    parcel.writeInt(this.trackCount);
    parcel.writeLong(this.parentId);
    return;
  }
}
