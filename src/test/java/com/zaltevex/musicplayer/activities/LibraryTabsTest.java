/*
 * Starts the app on the sample music with Host and drives its library screens by hand. Rows are
 * read by binding adapter positions, and row menus, popups and dialogs are worked as a user would.
 * Afterwards the tests check the lists, the service's queue, files on storage and the media store.
 * Each test begins from startApp, which prepares the host, sets a preference, takes the bound
 * music service and launches the app. The shared helpers turn started intents into running
 * activities, and each step is followed by idle so background loads can post.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.os.Environment;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Column;
import com.zaltevex.musicplayer.models.Operator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * From the app's start on the sample music: the Albums, Artists, Genres, Playlists and Folders tabs list the
 * library, and an album, an artist and a genre open on their own tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    /**
     * The launched main screen shared by the tests; some tests also start further instances of the
     * app.
     */
    private FragmentActivity main;
    /**
     * The music service instance Host created; the queue checks read its playlist.
     */
    private Service service;

    static void idle() {
        // About two seconds of real time over 100 rounds: each sleep lets background loads finish
        // and post, and each idle runs those posts. The final idle runs anything posted during the
        // last sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FragmentActivity start(Intent intent) throws Exception {
        // Builds whatever activity the intent names, so intents taken from getNextStartedActivity
        // open the screen the app asked for.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The list of the shown fragment whose class has this simple name. */
    static RecyclerView list(FragmentActivity activity, String fragment) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by simple name and only when they have a view, so ones not yet
            // created are passed over; the first match wins.
            if (f.getClass().getSimpleName().equals(fragment) && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(fragment + " not shown");
    }

    /** The text of one view in each row, as the adapter binds it. */
    static List<String> rows(RecyclerView list, int textId) {
        // Covers every adapter item, not only the rows that are laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            texts.add(String.valueOf(((TextView) row(list, i).findViewById(textId)).getText()));
        }
        return texts;
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so any row can be read or clicked
        // wherever the list is scrolled. The holder is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens a row's options menu on the shown tab and picks an item, then confirms the dialog it may ask. */
    static void choose(RecyclerView list, int position, int item) {
        // Uses the laid-out child at this index, so it equals the adapter position only while the
        // list shows from its first row.
        list.getChildAt(position).findViewById(R.id.optionsBtn).performClick();
        idle();
        pick(item);
    }

    /** Picks an item of the popup menu shown last. */
    static void pick(int item) {
        // The popup's content is a ListView of MenuItems, and the item is found by its id rather
        // than by its position.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                // Clicks with a null view, passing the row index as both the position and the id.
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Before
    public void startApp() throws Exception {
        Host.setUp(Host.MUSIC);
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the launch so the start reads it as already set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_HAVE_SHOWN_BETA_DIALOG", true).commit();
        // Looked up by class name, then taken from Host, which created it and set it up for
        // binding.
        service = Host.service(Class.forName("com.zaltevex.musicplayer.playback.MusicService").asSubclass(Service.class));
        // The package's launch intent opens whatever activity the manifest names as its launcher
        // entry.
        main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void tabsListTheLibraryAndItemsOpenOnTheirTracks() throws Exception {
        // Albums and their artists line up row by row: First Light by Aria Bell, River Songs by
        // The Cedars.
        assertEquals(Arrays.asList("First Light", "River Songs"), rows(list(main, "AlbumFragment"), R.id.albumName));
        assertEquals(Arrays.asList("Aria Bell", "The Cedars"), rows(list(main, "AlbumFragment"), R.id.albumArtist));
        assertEquals(Arrays.asList("Aria Bell", "The Cedars"), rows(list(main, "ArtistFragment"), R.id.artistName));
        assertEquals(Arrays.asList("Folk", "Pop"), rows(list(main, "GenreFragment"), R.id.genreName));
        // Exactly these three playlists, in this order, on the freshly scanned library.
        assertEquals(Arrays.asList("Most played", "Recently added", "Recently played"),
                rows(list(main, "PlaylistFragment"), R.id.playlistName));
        // The storage root holds the Music folder, which holds the four files, folders first.
        RecyclerView folders = list(main, "FolderFragment");
        // Music is the last row of the storage root listing.
        assertEquals("Music", rows(folders, R.id.fileName).get(rows(folders, R.id.fileName).size() - 1));
        // Opening the folder relists the same RecyclerView, so the rows are read again after idle.
        row(folders, rows(folders, R.id.fileName).indexOf("Music")).performClick();
        idle();
        // Rows 1 to 4 are the four files in name order; row 0 is left out of the check.
        assertEquals(Arrays.asList("blue_river.ogg", "intro_jingle.mp3", "morning_light.mp3", "night_drive.ogg"),
                rows(folders, R.id.fileName).subList(1, 5));

        row(list(main, "AlbumFragment"), 0).performClick();
        // The row click starts a new activity, which is built here from the intent main started.
        FragmentActivity album = start(shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), rows(list(album, "TracksFragment"), R.id.trackTitle));

        row(list(main, "ArtistFragment"), 1).performClick();
        FragmentActivity artist = start(shadowOf(main).getNextStartedActivity());
        // Artist row 1 is The Cedars, with one track and one album.
        assertEquals(Arrays.asList("Blue River"), rows(list(artist, "TracksFragment"), R.id.trackTitle));
        assertEquals(Arrays.asList("River Songs"), rows(list(artist, "AlbumFragment"), R.id.albumName));
        assertTrue(shuffleShown(artist));

        // Genre row 1 is Pop, and its tracks match those of the First Light album.
        row(list(main, "GenreFragment"), 1).performClick();
        FragmentActivity genre = start(shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), rows(list(genre, "TracksFragment"), R.id.trackTitle));
        assertTrue(shuffleShown(genre));
    }

    /** Whether the screen's Shuffle item shows, also when its menu is made after the list came. */
    private static boolean shuffleShown(FragmentActivity screen) {
        // Forces a fresh menu build now that the list has loaded.
        screen.invalidateOptionsMenu();
        idle();
        return ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionShuffle).isVisible();
    }

    @Test
    public void albumMenuBlacklistsAndDeletes() throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        RecyclerView albums = list(main, "AlbumFragment");
        // Row 0 is First Light; blacklisting asks for confirmation, hence the confirm step.
        choose(albums, 0, R.id.actionAddToBlacklist);
        confirm();
        // The same list object drops the blacklisted album without a restart.
        assertEquals(Arrays.asList("River Songs"), rows(albums, R.id.albumName));
        // The next start lists the blacklisted album no more.
        Application app = RuntimeEnvironment.getApplication();
        // A second instance of the app checks that the blacklist is read back at start.
        FragmentActivity again = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(Arrays.asList("River Songs"), rows(list(again, "AlbumFragment"), R.id.albumName));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        // With First Light hidden, row 0 is now River Songs. The delete therefore removes Blue
        // River's file, while Night Drive, on the blacklisted album, stays.
        choose(albums, 0, R.id.actionDelete);
        confirm();
        assertEquals(0, albums.getAdapter().getItemCount());
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        assertFalse(new File(music, "blue_river.ogg").exists());
        assertTrue(new File(music, "night_drive.ogg").exists());
    }

    private List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Casts to MusicService to read its playlist field; the titles come back in queue order.
        for (com.zaltevex.musicplayer.models.Track track : ((com.zaltevex.musicplayer.playback.MusicService) service).playlist) {
            titles.add(track.title);
        }
        return titles;
    }

    @Test
    public void menusQueueAlbumsAndSmartPlaylists() throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        // Album row 1 is River Songs, so the queue becomes just Blue River.
        choose(list(main, "AlbumFragment"), 1, R.id.actionAddToQueue);
        assertEquals(Arrays.asList("Blue River"), queue());
        // Play next on First Light puts its two tracks right after the current track, which is
        // also the end of this one-track queue.
        choose(list(main, "AlbumFragment"), 0, R.id.actionPlayNext);
        assertEquals(Arrays.asList("Blue River", "Morning Light", "Night Drive"), queue());
        // A smart playlist queues the tracks its rules give (Most played: no rule, all music).
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(4, false);
        idle();
        // Row 0 of the playlists tab is Most played.
        choose(list(main, "PlaylistFragment"), 0, R.id.actionAddToQueue);
        // Three tracks were queued before and three music tracks are added, making six; the new
        // ones fill positions 3 to 5 in any order.
        assertEquals(6, queue().size());
        assertTrue(queue().subList(3, 6).containsAll(Arrays.asList("Blue River", "Morning Light", "Night Drive")));
        // An artist with one track plays it, and no error shows.
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        idle();
        // Play on an artist replaces the queue instead of adding to it, so only Blue River
        // remains.
        choose(list(main, "ArtistFragment"), 1, R.id.actionPlay);
        assertEquals(Arrays.asList("Blue River"), queue());
        assertFalse(main.getString(R.string.errorOccurred).equals(ShadowToast.getTextOfLatestToast()));
        // Not bound to the service: "Play next" queues nothing and says nothing.
        ShadowToast.reset();
        ((MainActivity) main).serviceBound = false;
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        // With serviceBound false, the menu action must leave the queue at its single track.
        choose(list(main, "AlbumFragment"), 0, R.id.actionPlayNext);
        assertEquals(Arrays.asList("Blue River"), queue());
        // ShadowToast.reset above makes null mean that no toast has shown since then.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foldersThatCannotBeListedShowAnErrorOrAreLeft() throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(5, false);
        idle();
        // The fragment itself is needed for its message view and its current directory.
        com.zaltevex.musicplayer.fragments.FolderFragment folder = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.zaltevex.musicplayer.fragments.FolderFragment) folder = (com.zaltevex.musicplayer.fragments.FolderFragment) f;
        }
        RecyclerView folders = list(main, "FolderFragment");
        // The fragment's error text, where both storage failures below show up.
        TextView message = (TextView) folder.getView().findViewById(R.id.badStateText);
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, Environment.DIRECTORY_MUSIC);
        row(folders, rows(folders, R.id.fileName).indexOf("Music")).performClick();
        idle();
        // The storage is gone while the Music folder is open: back shows the error and keeps the screen.
        File saved = Files.createTempDirectory("saved").toFile();
        // Moving the whole storage root away makes both the open Music folder and the root
        // unreadable; the root is moved back further down.
        assertTrue(root.renameTo(new File(saved, "root")));
        // Back from an unreadable folder stays on the screen and shows an error instead of
        // leaving.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.errorReadFolder), message.getText().toString());
        // Retry lists the storage root, which cannot be read either.
        folder.getView().findViewById(R.id.retryBtn).performClick();
        idle();
        // Retry goes to the storage root, whose failure shows a different message from a folder's.
        assertEquals(main.getString(R.string.externalStorageNotAccessible), message.getText().toString());

        // Back again: a folder that is gone when its row is tapped leaves the root listed.
        assertTrue(new File(saved, "root").renameTo(root));
        folder.getView().findViewById(R.id.retryBtn).performClick();
        idle();
        // The row index is taken while Music still exists, as a user would see the list before
        // tapping.
        int musicRow = rows(folders, R.id.fileName).indexOf("Music");
        // The files are deleted first because File.delete fails on a directory that is not empty.
        for (File file : music.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(music.delete());
        row(folders, musicRow).performClick();
        idle();
        // A tap on a folder that no longer exists leaves currentDirectory at the root.
        assertEquals(root, folder.currentDirectory);
    }

    @Test
    public void shuffleBeforeTheTracksTabLoadedQueuesEachTrackOnce() throws Exception {
        // A library of more than the five tracks that start the shuffle: the samples under two names.
        Path twice = Files.createTempDirectory("music");
        // Each sample is copied twice, under its own name and with a copy_ prefix, which doubles
        // the library.
        for (File file : Host.MUSIC.listFiles()) {
            Files.copy(file.toPath(), twice.resolve(file.getName()));
            Files.copy(file.toPath(), twice.resolve("copy_" + file.getName()));
        }
        // Host runs again on the doubled folder, and the service is fetched anew because setUp
        // created new service instances.
        Host.setUp(twice.toFile());
        service = Host.service(Class.forName("com.zaltevex.musicplayer.playback.MusicService").asSubclass(Service.class));
        // Shuffle pressed while the Tracks tab is still loading its list.
        CountDownLatch tracksTab = Host.holdTrackLists();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is bound but the track list is not loaded yet, the state the shuffle must
        // handle.
        assertTrue(again.serviceBound && again.tracks == null);
        // The floating button starts the shuffle while the track list is still held.
        again.findViewById(R.id.fab).performClick();
        idle();
        // Releases the held queries once the shuffle has begun.
        tracksTab.countDown();
        List<String> queue = queue();
        // Sorting removes the shuffle's random order. Each of the three titles must then appear
        // exactly twice, once per copy, so no track is queued twice and none is missed.
        Collections.sort(queue);
        assertEquals(Arrays.asList("Blue River", "Blue River", "Morning Light", "Morning Light", "Night Drive", "Night Drive"), queue);
    }

    @Test
    public void smartPlaylistMenuAddsToPlaylistAndSharesItsTracks() throws Exception {
        // A smart playlist "Artist is Aria Bell", as the rule editor stores it.
        Application app = RuntimeEnvironment.getApplication();
        // Stores a smart playlist named Aria with one rule: the artist column, the operator is,
        // and the value Aria Bell.
        SmartPlaylistEditorTest.stored("Aria", R.string.title, new Column(app.getString(R.string.artist), MediaStore.Audio.AudioColumns.ARTIST, 0),
                new Operator(app.getString(R.string.is), " = ", "", ""), "Aria Bell");
        FragmentActivity again = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(4, false);
        idle();
        RecyclerView playlists = list(again, "PlaylistFragment");
        // Found by name because it sorts among the other playlist rows.
        int position = rows(playlists, R.id.playlistName).indexOf("Aria");

        // Add to playlist opens a second popup; its item with id 1 leads to a dialog that asks for
        // the new playlist's name.
        choose(playlists, position, R.id.actionAddToPlaylist);
        pick(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Aria's");
        confirm();
        List<String> titles = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        // The new playlist is looked up by name in the media store, and its members are read in
        // play_order.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name = ?", new String[]{"Aria's"}, null)) {
            assertTrue(c.moveToFirst());
            try (Cursor m = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0)),
                    new String[]{"title", "audio_id"}, null, null, "play_order")) {
                while (m.moveToNext()) {
                    titles.add(m.getString(0));
                    // Each member's audio id becomes a media content uri, the form the share
                    // intent is compared against.
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m.getLong(1)));
                }
            }
        }
        // The rule yields Aria Bell's two tracks, in this order.
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), titles);

        choose(playlists, position, R.id.actionShare);
        // The started activity carries the actual send intent as EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The shared streams must equal the playlist's member uris, in the same order.
        assertEquals(uris, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
