/*
 * Runs MediaLoader.loadTracksAsync with a smart-playlist size limit and counts the tracks it
 * reports. The load helper hands it a MusicView that records each added title and raises a done
 * flag on refresh, onItemsLoaded or showEmpty. It then polls the main looper until that flag is
 * set.
 */
package com.zaltevex.musicplayer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.activities.SmartPlaylistActivity;
import com.zaltevex.musicplayer.models.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A smart playlist's limit in MB counts file sizes (MediaLoader.loadTracksAsync). */
@RunWith(RobolectricTestRunner.class)
public class SmartLimitTest {

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper on each pass, so it waits
     * about 5 s at most. On timeout it returns whatever titles have arrived so far.
     */
    private static List<String> load(final BaseActivity activity, int amount, int unit) throws InterruptedException {
        final List<String> titles = new ArrayList<>();
        // An array so the anonymous view can set it; any of the three end callbacks stops the
        // wait.
        final boolean[] done = {false};
        MusicView<Track> view = new MusicView<Track>() {
            @Override public void onItemAdded(Track track) { titles.add(track.title); }
            @Override public void refresh() { done[0] = true; }
            @Override public BaseActivity getBaseActivity() { return activity; }
            @Override public void onItemsLoaded() { done[0] = true; }
            @Override public void showEmpty() { done[0] = true; }
            @Override public boolean isActive() { return true; }
        };
        // _size is in the projection because the megabyte limit counts file sizes. Rows come only
        // from is_music entries, sorted by title.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "_id", "artist", "duration", "album_id", "album", "_data", "_size"},
                "is_music != 0", null, "title");
        MediaLoader.loadTracksAsync(view, cursor, false, false, null, null, true, amount, unit);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return titles;
    }

    @Test
    public void oneMegabyteHoldsTheWholeSmallLibrary() throws Exception {
        Host.setUp(Host.MUSIC);
        BaseActivity activity = Robolectric.buildActivity(SmartPlaylistActivity.class).setup().get();
        // The three music tracks (the 5 s jingle is a hidden short clip) take some 53 kB: all fit in 1 MB.
        assertEquals(3, load(activity, 1, 2).size());
    }
}
