/*
 * Reads album rows from a MediaStore cursor on a background thread, builds an Album for each album
 * that is not blacklisted, and hands the albums one at a time to the MusicView through
 * publishProgress and onProgressUpdate. Album blacklist entries are the ones with type "2". Their
 * total is counted once before the loop, so the lookup for each album is skipped when there are
 * none. After the loop the task closes the cursor, and onItemsLoaded tells the view that loading
 * is done.
 */
package com.zaltevex.musicplayer.dialogs;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.BlacklistDao;

import org.greenrobot.greendao.query.QueryBuilder;

public final class AlbumLoadTask extends AsyncTask<Void, Album, Void> {
  /**
   * Cursor handed over at construction; doInBackground reads it and closes it once the loop ends,
   * even when the loop stopped early.
   */
  final Cursor rows;
  final MusicView musicView;

  public AlbumLoadTask(MusicView musicView, Cursor rows) {
    this.musicView = musicView;
    this.rows = rows;
  }

  @Override protected Void doInBackground(Void[] params) {
    //count blacklisted albums
    final BlacklistDao blacklistDao = musicView.getBaseActivity().getDaoSession().blacklistDao;
    long blacklistLength = QueryBuilder.internalCreate(blacklistDao)
      .where(BlacklistDao.Properties.type.eq("2"))
      .count();

    if(!rows.isClosed() && rows.moveToFirst()) {
      final int titleColumnIndex = rows.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
      final int idColumnIndex = rows.getColumnIndex(MediaStore.Audio.Albums._ID);
      final int artistColumnIndex = rows.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
      final int albumArtColumnIndex = rows.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
      final int noOfSongsColumnIndex = rows.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
      // The year is read from a column named maxyear, so the cursor must have been queried with a
      // column by that name.
      int yearColumnIndex = rows.getColumnIndex("maxyear");

      do {
        final long id = rows.getLong(idColumnIndex);
        final String title = rows.getString(titleColumnIndex);
        final String artistName = rows.getString(artistColumnIndex);
        String year = rows.getString(yearColumnIndex);
        final String albumArtUri = "file://" + rows.getString(albumArtColumnIndex);
        final int numberOfSongs = rows.getInt(noOfSongsColumnIndex);
        // A whitespace-only title falls back to the localized unknown-album string; the id and art
        // URI still come from the row.
        final String albumTitle = title.trim().isEmpty() ? musicView.getBaseActivity().getString(R.string.unknownAlbum) : title;

        //check if album exist in blacklist
        boolean isAllowed = true;
        //if blacklist length is 0, don't worry check and just add all albums
        if(blacklistLength != 0){
          // An album passes only when no type "2" entry has its id as blacklistId.
          isAllowed = QueryBuilder.internalCreate(blacklistDao)
            .where(BlacklistDao.Properties.blacklistId.eq(String.valueOf(id)), BlacklistDao.Properties.type.eq("2"))
            .count() == 0;
        }
        if(isAllowed) {
          publishProgress(new Album(id, albumArtUri, artistName, albumTitle, numberOfSongs, year));

          new StringBuilder()
            .append(artistName)
            .append("-")
            .append(albumTitle)
            .append("-")
            .append(albumArtUri);
        }
      }
      while(!rows.isClosed() && !isCancelled() && musicView.isActive() && rows.moveToNext());
    }
    rows.close();
    return null;
  }

  @Override protected void onProgressUpdate(Album[] albums) {
    // publishProgress is called with a single Album, so only the first element is read; delivery
    // is skipped once the view has no activity.
    Album album = albums[0];
    if(musicView.getBaseActivity() != null) musicView.onItemAdded(album);
  }

  @Override protected void onPostExecute(Void aVoid) {
    if(!isCancelled()) {
      musicView.onItemsLoaded();
    }
  }
}
