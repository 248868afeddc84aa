package com.zaltevex.musicplayer.dialogs;

import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.adapters.ItemRemover;
import com.zaltevex.musicplayer.models.Playlist;

/**
 * Deletes playlists from the app's store and removes their rows from a list.
 */
public final class PlaylistDeleter {

    /**
     *
     * @param activity The activity context for any UI work
     * @param playlists The playlists to delete
     * @param positions The positions of the items to be removed
     * @param remover The remover to remove an item.
     * @return true if the deletion finished without an exception
     */
    static boolean deletePlaylists (final BaseActivity activity, final Playlist[] playlists, final int[] positions, final ItemRemover remover) {
        boolean deleted = true;

        // A length mismatch only shows a toast, and deletion still runs. If positions is shorter, the
        // loop throws once it runs out of positions; playlists deleted before that stay deleted and
        // false is returned.
        if (playlists.length != positions.length) {
            Toast.makeText(activity, activity.getString(R.string.errorOccurred), Toast.LENGTH_SHORT).show();
        }

        try {
            int count = 0;
            int index = 0;
            for (Playlist playlist : playlists) {
                final int position = positions[index++];
                // The store deletes by parentId, while the list removal uses the matching position
                // from positions.
                activity.getDaoSession().smartPlaylistDao.deleteByKey(playlist.parentId);
                count ++;

                remover.removeItem(position);
            }

            // This generates a string like "playlist[s] were deleted" and handles the plurals
            // correctly depending on how many playlist[s] were deleted
            Toast.makeText(activity,
                    activity.getResources().getQuantityString(R.plurals.playlistWasDeleted, count, count),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception stops the loop, skips the success toast and makes the method return
            // false.
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            deleted = false;
        }
        return deleted;
    }
}
