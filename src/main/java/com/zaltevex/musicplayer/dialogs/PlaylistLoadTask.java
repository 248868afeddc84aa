/*
 * Streams playlist rows from a MediaStore cursor to a MusicView on a background thread, one
 * Playlist at a time. Each Playlist carries a member count from MediaLoader.countPlaylistTracks.
 * The cursor is closed after the loop, and onItemsLoaded follows unless the task was cancelled.
 */
package com.zaltevex.musicplayer.dialogs;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Playlist;

public final class PlaylistLoadTask extends AsyncTask<Void, Playlist, Void> {
  final Cursor rows;
  final MusicView musicView;

  public PlaylistLoadTask(Cursor rows, MusicView musicView) {
    this.rows = rows;
    this.musicView = musicView;
  }

  @Override protected Void doInBackground(Void[] params) {
      if(!rows.isClosed() && rows.moveToFirst()) {
        final int titleColumnIndex = rows.getColumnIndex(MediaStore.Audio.Playlists.NAME);
        final int idColumnIndex = rows.getColumnIndex(MediaStore.Audio.Playlists._ID);
        final int dateColumnIndex = rows.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);
        do {
          final long id = rows.getLong(idColumnIndex);
          final String name = rows.getString(titleColumnIndex);
          // DATE_ADDED is read with getInt and widened to long.
          final long dateAdded = rows.getInt(dateColumnIndex);
          // Both a null and a whitespace-only name get the localized unknown-playlist string.
          final String playlistTitle = name == null || name.trim().isEmpty()? musicView.getBaseActivity().getString(R.string.unknownPlaylist) : name;

          // One extra MediaStore query per playlist, run here on the background thread.
          int numberOfTracks = MediaLoader.countPlaylistTracks(musicView.getBaseActivity(), id);
          publishProgress(new Playlist(id, playlistTitle, dateAdded, numberOfTracks));

          new StringBuilder()
            .append(id)
            .append("-")
            .append(name)
            .append("-")
            .append(dateAdded);
        }
        while (!rows.isClosed() && !isCancelled() && musicView.isActive() && rows.moveToNext());
      }
      // Closes the cursor on every path out of the loop.
      rows.close();
    return null;
  }

  @Override protected void onProgressUpdate(Playlist[] playlists) {
    Playlist playlist = playlists[0];
    // Items are dropped once the view no longer has an activity.
    if(musicView.getBaseActivity() != null) musicView.onItemAdded(playlist);
  }

  @Override protected void onPostExecute(Void aVoid) {
    if(!isCancelled()) {
      musicView.onItemsLoaded();
    }
  }
}
