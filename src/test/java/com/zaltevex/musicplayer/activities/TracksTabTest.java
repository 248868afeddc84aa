/*
 * Tests the main screen's Tracks tab against the sample music in the media store. setUp prepares
 * the host, gets the MusicService and launches MainActivity, waiting until the TracksFragment's
 * SectionedTrackAdapter holds tracks, because loading finishes off the main thread. Tests read the
 * adapter's tracks, click laid-out RecyclerView rows or their options popups, and confirm dialogs.
 * They then check the service queue, the now-playing bar, files on disk or a fresh launch. idle
 * drains the main looper after each action, and waitFor repeats it until a condition holds or ten
 * seconds pass.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.SectionedTrackAdapter;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.playback.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The main screen's Tracks tab, started the way the launcher starts it, on the sample music. */
@RunWith(RobolectricTestRunner.class)
public class TracksTabTest {
    /**
     * The service that tapped rows play into; the tests read its queue and current track.
     */
    private MusicService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp(Host.MUSIC);
        service = Host.service(MusicService.class);
        activity = launch();
    }

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The adapter is null until the TracksFragment has a view, and empty until loading ends,
        // so both are checked on each poll.
        waitFor(() -> adapter(main) != null && !adapter(main).tracks.isEmpty());
        return main;
    }

    @Test
    public void listsAllMusicByTitleWithoutShortClips() {
        List<String> expected = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration"}, "is_music != 0", null, "title COLLATE NOCASE ASC")) {
            while (c.moveToNext()) {
                if (c.getLong(1) > 20000) expected.add(c.getString(0));
            }
        }
        // At least three tracks are needed, because later tests use rows 0 to 2.
        assertTrue(expected.size() >= 3);
        assertEquals(expected, titles());
        assertEquals(expected.get(0), rowTitle(0));
    }

    @Test
    public void tapPlaysTheListFromThatRowAndTheBarShowsIt() {
        List<String> titles = titles();
        // Tapping row 1 must start the whole list, in order, at that row's track.
        row(1).performClick();
        idle();
        assertEquals(titles.get(1), service.getCurrentTrack().title);
        assertEquals(titles, titlesOf(service.playlist));
        // The now-playing bar updates asynchronously, so the test polls for it.
        waitFor(() -> titles.get(1).equals(text(R.id.nowPlayingTrackTitle)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nowPlayingContainer).getVisibility());
    }

    @Test
    public void playNextAndAddToQueueChangeTheServiceQueue() {
        List<String> titles = titles();
        row(0).performClick();
        idle();
        menuItem(2, R.id.actionPlayNext);
        // Play next puts row 2's track right after the current one.
        assertEquals(titles.get(2), service.playlist.get(service.currentIndex + 1).title);
        menuItem(1, R.id.actionAddToQueue);
        // Worked case: a list of n tracks plus the two additions gives n + 2, with row 1's track
        // appended last.
        assertEquals(titles.size() + 2, service.playlist.size());
        assertEquals(titles.get(1), service.playlist.get(service.playlist.size() - 1).title);
    }

    @Test
    public void blacklistedTrackIsGoneFromTheList() {
        String title = titles().get(1);
        menuItem(1, R.id.actionAddToBlacklist);
        confirm();
        assertFalse(titles().contains(title));
        // A fresh launch must also leave the track out, so the blacklist lasts beyond the current
        // list.
        assertFalse(titlesOf(adapter(launch()).tracks).contains(title));
    }

    @Test
    public void deletedTrackIsGoneWithItsFile() {
        Track track = adapter(activity).tracks.get(0);
        // The file must exist before the delete, so its absence afterwards shows the delete
        // removed it.
        assertTrue(new File(track.path).exists());
        menuItem(0, R.id.actionDelete);
        confirm();
        assertFalse(new File(track.path).exists());
        assertFalse(titles().contains(track.title));
        assertFalse(titlesOf(adapter(launch()).tracks).contains(track.title));
    }

    /** Opens the row's options menu and picks an item, as a tap in the shown popup list does. */
    private void menuItem(int position, int itemId) {
        // The options button opens a PopupWindow; the latest popup the application recorded is
        // searched for its list of menu items.
        row(position).findViewById(R.id.optionsBtn).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if none, in which case the
     * caller throws.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static SectionedTrackAdapter adapter(MainActivity main) {
        // Returns the adapter of the first TracksFragment that has a view, or null before any
        // does.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TracksFragment && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                return (SectionedTrackAdapter) list.getAdapter();
            }
        }
        return null;
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured and laid out on each call so view holders exist; a position outside what 480 by
        // 1600 shows has no holder, and .itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.trackTitle)).getText().toString();
    }

    private List<String> titles() {
        // Titles come from the adapter's data, not from the row views.
        return titlesOf(adapter(activity).tracks);
    }

    private static List<String> titlesOf(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) titles.add(track.title);
        return titles;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loaders and load tasks run on background threads; their results come back through the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // The ten-second deadline bounds the wait; the 20 ms sleep gives background threads time
        // between idles, and on timeout an AssertionError fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
