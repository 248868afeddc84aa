/*
 * Walks one media-store playlist through PlaylistManager and then through the rename and delete
 * dialog listeners. After each step it reads the result back with plain content-resolver queries,
 * using library, members and name. The single test depends on its order, since each assertion
 * builds on the members and play orders left by the step before. NoDialog lets the listeners'
 * onClick run without a real dialog.
 */
package com.zaltevex.musicplayer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A media-store playlist created, filled in order, reordered, renamed and deleted through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * Set in setUp after Host.setUp, so the media store already holds the music files.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp(Host.MUSIC);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns every media-store track sorted by title. Only id and title are filled; the other
     * Track fields are null or 0.
     */
    private List<Track> library() {
        List<Track> tracks = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title"}, null, null, "title")) {
            while (c.moveToNext()) {
                tracks.add(new Track(c.getLong(0), null, c.getString(1), 0, null, null, null));
            }
        }
        return tracks;
    }

    /**
     * Renders each member as "title@play_order" in play_order order, so one list comparison checks
     * both membership and numbering. For example, adding {b, a} first yields "b@0" then "a@1".
     */
    private List<String> members(long playlistId) {
        List<String> titles = new ArrayList<>();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"title", "play_order"}, null, null, "play_order")) {
            while (c.moveToNext()) titles.add(c.getString(0) + "@" + c.getInt(1));
        }
        return titles;
    }

    /**
     * Returns null once the playlist row is gone, which is how the delete is detected below.
     */
    private String name(long playlistId) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"name"}, "_id=?", new String[]{String.valueOf(playlistId)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void playlistIsCreatedFilledReorderedRenamedAndDeleted() {
        List<Track> tracks = library();
        // Three distinct tracks are needed for a, b and c.
        assertTrue(tracks.size() >= 3);
        Track a = tracks.get(0), b = tracks.get(1), c = tracks.get(2);

        long id = PlaylistManager.createPlaylist(app, "Road");
        assertTrue(id > 0);
        // The array order b then a sets play orders 0 and 1, so the list follows insertion order
        // rather than title order.
        assertTrue(PlaylistManager.addTracksToPlaylist(app, id, new Track[]{b, a}));
        // A second batch goes on after the last member.
        assertTrue(PlaylistManager.addTracksToPlaylist(app, id, new Track[]{c}));
        List<String> expected = new ArrayList<>();
        expected.add(b.title + "@0");
        expected.add(a.title + "@1");
        expected.add(c.title + "@2");
        assertEquals(expected, members(id));

        // Dragging a row one place down swaps the two tracks' play orders.
        assertTrue(PlaylistManager.swapTrackOrder(app, id, b, a));
        // After the swap, a takes play order 0 and b takes 1, while c stays at 2.
        expected.set(0, a.title + "@0");
        expected.set(1, b.title + "@1");
        assertEquals(expected, members(id));

        Playlist playlist = new Playlist(id, "Road", 0, 3);
        EditText text = new EditText(app);
        text.setText("Night Road");
        // The listener reads the new name from the EditText and must write it to the row with this
        // playlist's id.
        new RenamePlaylistListener(text, Robolectric.buildActivity(Activity.class).get(), playlist).onClick(new NoDialog(), 0);
        assertEquals("Night Road", name(id));

        // A one-element array lets the lambda record the position it receives; -1 shows the
        // callback never ran.
        final int[] removed = {-1};
        new DeletePlaylistsListener(app, new Playlist[]{playlist}, new int[]{4}, position -> removed[0] = position, null)
                .onClick(new NoDialog(), 0);
        // The playlist row is gone, and the callback received the position 4 that was passed in.
        assertEquals(null, name(id));
        assertEquals(4, removed[0]);
    }

    /** The dialog a button belongs to; only dismissed. */
    private static final class NoDialog implements android.content.DialogInterface {
        @Override public void cancel() { }
        @Override public void dismiss() { }
    }
}
