/*
 * Confirm handler for a delete dialog. It removes the given playlists from the media store and
 * from the list adapter via PlaylistManager.deletePlaylists, flags the owning fragment, then
 * dismisses the dialog.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.zaltevex.musicplayer.adapters.ItemRemover;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.models.Playlist;

public final class DeletePlaylistsListener implements DialogInterface.OnClickListener {
    final Context context;
    final Playlist[] playlists;
    /**
     * positions[i] is the adapter row for playlists[i]. deletePlaylists expects both arrays to
     * have the same length.
     */
    final int[] positions;
    final ItemRemover remover;
    final BaseListFragment fragment;

    public DeletePlaylistsListener(Context context, Playlist[] playlists, int[] positions, ItemRemover remover, BaseListFragment fragment) {
        this.context = context;
        this.playlists = playlists;
        this.positions = positions;
        this.remover = remover;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaylistManager.deletePlaylists(this.context, this.playlists, this.positions, this.remover);
        // fragment may be null; then only the deletion and the dismissal happen.
        if (fragment != null) {
            // Set even when deletePlaylists returns false, so the next change does not reload the
            // list after a partial deletion either.
            fragment.skipNextReload = true;
        }
        dialog.dismiss();
    }
}
