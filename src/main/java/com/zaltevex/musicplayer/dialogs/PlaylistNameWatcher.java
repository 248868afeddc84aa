/*
 * Text watcher for a playlist-name dialog that keeps the positive button in step with the typed
 * name. The button is disabled when the text is empty, labelled Overwrite when the name matches an
 * existing playlist, and labelled Save otherwise. Each edit is also written into the shared
 * playlist object.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Playlist;

import java.util.ArrayList;

public final class PlaylistNameWatcher implements TextWatcher {
    final Playlist playlist;
    final AlertDialog dialog;
    /**
     * Raw list searched with contains, which calls the scratch playlist's equals against each
     * element.
     */
    final ArrayList playlists;
    final Activity activity;

    public PlaylistNameWatcher(Playlist playlist, AlertDialog dialog, ArrayList playlists, Activity activity) {
        this.playlist = playlist;
        this.dialog = dialog;
        this.playlists = playlists;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        playlist.name = s.toString();
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (playlist.name.isEmpty()) {
            okButton.setEnabled(false);
        } else {
            if (playlists.contains(playlist)) {
                okButton.setEnabled(true);
                okButton.setText(activity.getString(R.string.overwrite));
            } else {
                okButton.setEnabled(true);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(activity.getString(R.string.save));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
