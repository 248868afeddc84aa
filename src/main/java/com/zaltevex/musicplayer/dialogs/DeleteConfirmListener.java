/*
 * Confirms a playlist deletion from a dialog: when any of its buttons is clicked, it passes the
 * stored activity, playlists, positions and remover to PlaylistDeleter.deletePlaylists and then
 * dismisses the dialog.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.DialogInterface;

import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.adapters.ItemRemover;
import com.zaltevex.musicplayer.models.Playlist;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final Playlist[] playlists;
    final int[] positions;
    final ItemRemover remover;

    public DeleteConfirmListener(final BaseActivity activity, final Playlist[] playlists, final int[] positions, final ItemRemover remover) {
        super();
        this.activity = activity;
        this.playlists = playlists;
        this.positions = positions;
        this.remover = remover;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The boolean result is ignored, so the dialog closes whether the deletion succeeded or
        // failed, and the value of which is never checked.
        PlaylistDeleter.deletePlaylists(this.activity, this.playlists, this.positions, this.remover);
        dialog.dismiss();
    }
}
