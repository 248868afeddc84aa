/*
 * Immutable genre record carrying an id, name, song count and icon resource, made Parcelable so it
 * can travel in a Parcel. CREATOR rebuilds it through the package-private constructor, which
 * delegates to the private Parcel reader.
 */
package com.zaltevex.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Genre implements Parcelable {
  /**
   * newArray only allocates a sized array of nulls, while createFromParcel reads one Genre from
   * the parcel's current position.
   */
  public static final Creator<Genre> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Genre(parcel, ((byte) 0));
        }

        @Override
        public final Object[] newArray(int size) {
            return new Genre[size];
        }
    };
  public final int iconRes;
  public final long id;
  public final String name;
  public final int songCount;

  public Genre(long id, String name, int songCount, int iconRes) {
    this.id = id;
    this.name = name;
    this.songCount = songCount;
    this.iconRes = iconRes;
    return;
  }

  /**
   * Reads fields in the order writeToParcel writes them: id, name, songCount, iconRes. Changing
   * either order breaks the other.
   */
  private Genre(Parcel parcel) {
    super();
    this.id = parcel.readLong();
    this.name = parcel.readString();
    this.songCount = parcel.readInt();
    this.iconRes = parcel.readInt();
    return;
  }

  /**
   * The byte parameter is never read; it only sets this overload apart from the private
   * constructor.
   */
  Genre(Parcel parcel, byte ignored) {
    this(parcel);
    return;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(this.id);
    parcel.writeString(this.name);
    parcel.writeInt(this.songCount);
    parcel.writeInt(this.iconRes);
    return;
  }
}
