/*
 * Reads genre rows on a background thread and builds a Genre for each row. Each Genre gets a
 * display title, an icon chosen from keywords in the name, and a member-track count taken from a
 * second MediaStore query. Genres are handed to the MusicView one at a time through
 * publishProgress and onProgressUpdate. The loop stops when the rows run out, the cursor closes,
 * the task is cancelled or the view goes inactive. The cursor is then closed, and onItemsLoaded
 * follows unless the task was cancelled.
 */
package com.zaltevex.musicplayer.dialogs;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Genre;

public final class GenreLoadTask extends AsyncTask<Void, Genre, Void> {
  final Cursor rows;
  final MusicView musicView;

  public GenreLoadTask(Cursor rows, MusicView musicView) {
    this.rows = rows;
    this.musicView = musicView;
  }

  @Override protected Void doInBackground(Void[] params) {
      if(!rows.isClosed() && rows.moveToFirst()) {
        final int titleColumnIndex = rows.getColumnIndex(MediaStore.Audio.Genres.NAME);
        final int idColumnIndex = rows.getColumnIndex(MediaStore.Audio.Genres._ID);
        do {
          final long id = rows.getLong(idColumnIndex);
          final String name = rows.getString(titleColumnIndex);
          // Unlike the album and artist loaders, a null name is also covered here and gets the
          // localized unknown-genre string.
          final String genreTitle = name == null || name.trim().isEmpty()? musicView.getBaseActivity().getString(R.string.unknownGenre) : name;
          // Keyword matching runs on the lowercased title, so it ignores case; the original casing
          // is kept for display.
          String title = genreTitle.toLowerCase();
          // The nested conditionals are tested from first to last and the first keyword found
          // wins. For example "Classic Rock" matches "rock" before "classic" is reached and gets
          // the amplifier icon, "Golden Oldies" matches "old" and gets the 9 box, and a name with
          // no listed keyword gets the music note. Substring matching also catches words such as
          // "hot" inside longer words, so changing the order changes which icon those names get.
          int iconRes = title.contains("80")? R.drawable.ic_numeric_8_box_white_48dp : (title.contains("90") || title.contains("old")? R.drawable.ic_numeric_9_box_white_48dp
              : (title.contains("rock") ? R.drawable.ic_amplifier_white_48dp : (title.contains("afro") || title.contains("africa")? R.drawable.ic_harddisk_white_48dp
              : (title.contains("hip hop") || title.contains("hiphop") || title.contains("hip-hop")? R.drawable.ic_radio_white_48dp
              : (title.contains("metal") || title.contains("classic") || title.contains("latino") || title.contains("folk & americana") || title.contains("folk and americana") || title.contains("funk")? R.drawable.ic_guitar_electric_white_48dp
              : (title.contains("kid") || title.contains("child") || title.contains("baby")? R.drawable.ic_human_child_white_48dp
              : (title.contains("pop") || title.contains("karaoke")? R.drawable.ic_microphone_variant_white_48dp
              : (title.contains("romance") || title.contains("love")? R.drawable.ic_favorite_white_48dp
              : (title.contains("jazz")? R.drawable.ic_saxophone_white_48dp
              : (title.contains("groove") ? R.drawable.ic_disk_white_48dp
              : (title.contains("country")|| title.contains("world") || title.contains("international") ? R.drawable.ic_earth_white_48dp
              : (title.contains("r&b") || title.contains("r and b") || title.contains("r & b") || title.contains("rnb") ? R.drawable.ic_sunglasses_white_48dp
              : (title.contains("electric") || title.contains("electro") ? R.drawable.ic_access_point_white_48dp
              : (title.contains("gospel") || title.contains("god") || title.contains("christian") ? R.drawable.ic_church_white_48dp
              : (title.contains("party") ? R.drawable.ic_glass_tulip_white_48dp
              : (title.contains("edm") || title.contains("dance") || title.contains("club") ? R.drawable.ic_boombox_white_48dp
              : (title.contains("blue") ? R.drawable.ic_piano_white_48dp
              : (title.contains("reggae") ? R.drawable.ic_paw_white_48dp
              : (title.contains("comedy") || title.contains("happy") ? R.drawable.ic_sentiment_very_satisfied_white_48dp
              : (title.contains("hot") ? R.drawable.ic_fire_white_48dp
              : (title.contains("top") || title.contains("chart") || title.contains("hit") || title.contains("best") ? R.drawable.ic_numeric_1_box_white_48dp
              : R.drawable.ic_music_note_white_48dp
              )))))))))))))))))))));

          // Each genre costs one extra query on its Members URI, projecting only _ID so the row
          // count gives the number of tracks.
          Uri mediaStoreUri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
          String[] projection = new String[] {MediaStore.Audio.Genres.Members._ID};
          Cursor tracksCursor =
            musicView.getBaseActivity().getContentResolver().query(
              mediaStoreUri, projection, null, null, null);

          // A null cursor from the resolver counts as zero tracks; a non-null one is closed right
          // after counting.
          final int numberOfTracks = tracksCursor != null ? tracksCursor.getCount() : 0;
          if (tracksCursor != null) tracksCursor.close();
          publishProgress(new Genre(id, genreTitle, numberOfTracks, iconRes));

          new StringBuilder()
            .append(id)
            .append("-")
            .append(title);
        }
        while(!rows.isClosed() && !isCancelled() && musicView.isActive() && rows.moveToNext());
      }
      // Closes the genre cursor whether the loop finished or stopped early.
      rows.close();

    return null;
  }

  @Override protected void onProgressUpdate(Genre[] genres) {
    Genre genre = genres[0];
    // Only the first element is read, since each publishProgress call passes one Genre.
    if(musicView.getBaseActivity() != null) musicView.onItemAdded(genre);
  }

  @Override protected void onPostExecute(Void aVoid) {
    if(!isCancelled()) {
      musicView.onItemsLoaded();
    }
  }
}
