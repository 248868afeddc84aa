/*
 * Streams artist rows from a MediaStore cursor to a MusicView from a background thread, one Artist
 * at a time through publishProgress and onProgressUpdate. There is no blacklist filtering here.
 * The cursor is closed when the loop ends, and onItemsLoaded follows if the task was not
 * cancelled.
 */
package com.zaltevex.musicplayer.dialogs;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Artist;

public final class ArtistLoadTask extends AsyncTask<Void, Artist, Void> {
  final Cursor rows;
  final MusicView musicView;

  public ArtistLoadTask(Cursor rows, MusicView musicView) {
    this.rows = rows;
    this.musicView = musicView;
  }

  @Override protected Void doInBackground(Void[] params) {
      if(!rows.isClosed() && rows.moveToFirst()) {
        final int artistColumnIndex = rows.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
        final int idColumnIndex = rows.getColumnIndex(MediaStore.Audio.Artists._ID);
        final int numberOfAlbumsColumnIndex = rows.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
        final int numberOfTracksColumnIndex = rows.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        do {
          final long id = rows.getLong(idColumnIndex);
          final String name = rows.getString(artistColumnIndex);
          final int numberOfAlbums = rows.getInt(numberOfAlbumsColumnIndex);
          final int numberOfTracks = rows.getInt(numberOfTracksColumnIndex);
          // The art URI is built from the raw name, not from the fallback title, so it stays tied
          // to the stored artist name.
          final String artUri = "artist://" + name;

          // A whitespace-only name is shown as the localized unknown-artist string.
          final String artistTitle = name.trim().isEmpty()? musicView.getBaseActivity().getString(R.string.unknownArtist) : name;
          publishProgress(new Artist(id, artUri, artistTitle, numberOfAlbums, numberOfTracks));

          new StringBuilder()
            .append(artistTitle)
            .append("-")
            .append(numberOfAlbums)
            .append("-")
            .append(numberOfTracks);
        }
        // Reading stops at the last row or as soon as the cursor is closed, the task is cancelled
        // or the view is no longer active.
        while(
          !rows.isClosed() && !isCancelled() && musicView.isActive() && rows.moveToNext()
        );
      }
      // Closes the cursor on every path out of the loop, including an early stop.
      rows.close();
    return null;
  }

  @Override protected void onProgressUpdate(Artist[] artists) {
    Artist artist = artists[0];
    // Items are dropped rather than delivered once the view has lost its activity.
    if(musicView.getBaseActivity() != null) musicView.onItemAdded(artist);
  }

  @Override protected void onPostExecute(Void aVoid) {
    if(!isCancelled()) {
      musicView.onItemsLoaded();
    }
  }
}
