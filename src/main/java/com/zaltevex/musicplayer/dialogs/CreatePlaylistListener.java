/*
 * Positive-button handler for a name dialog. It reads the typed text, creates a playlist with that
 * name through PlaylistManager and reports success or failure with a short Toast.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;

public final class CreatePlaylistListener implements DialogInterface.OnClickListener {
    final EditText text;
    final Activity activity;

    public CreatePlaylistListener(EditText text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String playListName = this.text.getText().toString();
        // createPlaylist returns -1 when the insert or its read-back fails. It first deletes any
        // playlist that already has this name, so a success can be a replacement.
        if (PlaylistManager.createPlaylist(activity, playListName) == -1L) {
            Toast.makeText(activity, activity.getString(R.string.failedCreatePlaylist), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.playlistCreated), Toast.LENGTH_SHORT).show();
        }
    }
}
