/*
 * Positive-button handler for the rename dialog. It writes the typed text as NAME on the playlist
 * row with this playlist's _ID, then sets the in-memory Playlist to the same name.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zaltevex.musicplayer.models.Playlist;

public final class RenamePlaylistListener implements DialogInterface.OnClickListener {
    final EditText text;
    final Activity activity;
    final Playlist playlist;

    public RenamePlaylistListener(EditText text, Activity activity, Playlist playlist) {
        this.text = text;
        this.activity = activity;
        this.playlist = playlist;
    }

    @SuppressWarnings("deprecated")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String playListName = this.text.getText().toString();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playListName);
        // The row is matched by _ID only. An empty field is written as an empty name, because
        // nothing here checks the text.
        activity.getContentResolver().update(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values, MediaStore.Audio.Playlists._ID + " = ?",
                new String[]{String.valueOf(playlist.id)}
        );
        // Set after the store update returns, so the object carries the new name only once the
        // write has been made.
        playlist.name = playListName;
    }
}
