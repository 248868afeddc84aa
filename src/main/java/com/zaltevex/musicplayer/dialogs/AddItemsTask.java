/*
 * Background task that loads the tracks behind several selected items and then offers the
 * add-to-playlist popup for them. doInBackground passes each item to
 * MediaLoader.streamMinimalTracks with a collection callback that gathers the delivered tracks.
 * onPostExecute runs on the main thread and hands them to PlaylistManager.showAddToPlaylistMenu,
 * anchored at anchorView. The tracks list and the count are written on the worker thread and read
 * only after that thread has finished.
 */
package com.zaltevex.musicplayer.dialogs;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.zaltevex.musicplayer.ItemCollection;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.models.MediaItem;
import com.zaltevex.musicplayer.models.Track;

import java.util.ArrayList;

final class AddItemsTask extends AsyncTask<Void, Void, Object> {
    final Object[] items;
    final BaseActivity activity;
    final int itemType;
    final View anchorView;
    final ArrayList<Track> tracks = new ArrayList<>();
    /**
     * Raised once for each tracks.add, so it always equals tracks.size().
     */
    int addedCount = 0;

    AddItemsTask(Object[] items, BaseActivity activity, int itemType, View anchorView) {
        this.items = items;
        this.activity = activity;
        this.itemType = itemType;
        this.anchorView = anchorView;
    }

    @Override
    protected Object doInBackground(Void... params) {
        for (Object object : this.items) {
            MediaLoader.streamMinimalTracks(this.activity, this.itemType, object, new ItemCollection<MediaItem>() {
                @Override
                public void clear() {
                }

                @Override
                public void add(MediaItem item) {
                    addedCount++;
                    tracks.add(item.getTrack());
                }

                @Override
                public boolean isEmpty() {
                    // Returns true while the activity is non-null and not unusable.
                    return activity != null && !activity.isUnusable();
                }

                @Override
                public void notifyChanged() {
                    // Posting through runOnUiThread keeps the Toast on the main thread, whichever
                    // thread this callback runs on.
                    if (!activity.isUnusable()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.errorAddingSongToPlaylist), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Nothing is shown when no track was delivered, for example when every item yielded
        // nothing.
        if (addedCount > 0) {
            final Track[] trackArr = this.tracks.toArray(new Track[this.tracks.size()]);
            PlaylistManager.showAddToPlaylistMenu(this.activity, trackArr, this.anchorView);
        }
    }
}
