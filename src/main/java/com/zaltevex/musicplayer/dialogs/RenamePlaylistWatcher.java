/*
 * Text watcher for the rename dialog. It copies each edit into the playlist's name and enables the
 * positive button, labelled Save, only while the text is non-empty. Unlike PlaylistNameWatcher, it
 * does not check for a name that is already taken.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Playlist;

public final class RenamePlaylistWatcher implements TextWatcher {
    final Playlist playlist;
    final AlertDialog dialog;
    final Activity activity;

    public RenamePlaylistWatcher(Playlist playlist, AlertDialog dialog, Activity activity) {
        this.playlist = playlist;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The name is written on every keystroke, before any save, so the Playlist already holds
        // the typed text even if the dialog is then cancelled.
        playlist.name = s.toString();
        // Requires a shown dialog; getButton returns the button only after show().
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (playlist.name.isEmpty()) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(activity.getString(R.string.save));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
