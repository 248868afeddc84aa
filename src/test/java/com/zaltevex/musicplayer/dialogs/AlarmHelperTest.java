/*
 * Exercises AlarmHelper's static helpers in a Robolectric application. It covers skip counting
 * stored through the greenDAO session, reading back a date formatted by Converter, and the delete
 * flows for one track and for an album. The delete tests build an activity over the Host.MUSIC
 * files and take ids and paths from the media store. Each then calls the helper, confirms the
 * latest AlertDialog and drains the main looper. Afterwards it checks the files, the media-store
 * rows, the removed-position callback and the service broadcast.
 */
package com.zaltevex.musicplayer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.MyApplication;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.models.DaoSession;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.utils.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

    @Test
    public void skipsAreCountedPerTrackInSmartTrack() {
        // The session comes from MyApplication, so the runner must build that application class
        // for this cast to hold.
        DaoSession session = ((MyApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        Track track = new Track(7L, "Artist", "Title", 180000, "/music/a.mp3", "Album", "3");
        AlarmHelper.onTrackSkipped(session, track);
        AlarmHelper.onTrackSkipped(session, track);
        // A null track must add no row and must not throw, as the single-row assertion below
        // shows.
        AlarmHelper.onTrackSkipped(session, null);
        List<SmartTrackEntity> rows = session.smartTrackDao.loadAll();
        // Two skips of id 7 fold into one row with skipCount 2 rather than two separate rows.
        assertEquals(1, rows.size());
        assertEquals(7L, rows.get(0).smartTrackId);
        assertEquals(2, rows.get(0).skipCount);
    }

    @Test
    public void aFormattedDateIsReadBackAsTheStartOfItsDay() {
        // playedAt falls in the afternoon and dayStart is midnight of the same day, both in the
        // default time zone. Equality holds only if formatting keeps just the day, so parsing
        // returns its start. Text that does not parse, such as "yesterday", yields 0.
        long playedAt = new GregorianCalendar(2017, Calendar.AUGUST, 2, 15, 30).getTimeInMillis();
        long dayStart = new GregorianCalendar(2017, Calendar.AUGUST, 2).getTimeInMillis();
        assertEquals(dayStart, AlarmHelper.parseTimestamp(Converter.formatDate(playedAt)));
        assertEquals(0, AlarmHelper.parseTimestamp("yesterday"));
    }

    @Test
    public void aConfirmedDeleteRemovesFileAndRowAndTellsTheService() throws Exception {
        // Host.setUp must run before the activity is built so that the media store already lists
        // the music files.
        Host.setUp(Host.MUSIC);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Track track;
        // The first row by _id supplies the id, path, title and album id of the track to delete.
        // Artist, album name and duration are left blank.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "title", "album_id"}, null, null, "_id")) {
            c.moveToFirst();
            track = new Track(c.getLong(0), "", c.getString(2), 0, c.getString(1), "", c.getString(3));
        }
        // Collects each Track carried by a TRACK_DELETED_BROADCAST. The receiver is registered
        // before the delete so that the local broadcast is not missed.
        final List<Track> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add((Track) intent.getParcelableExtra("com.zaltevex.musicplayer.playback.MusicService.DELETED_TRACK"));
            }
        }, new IntentFilter("com.zaltevex.musicplayer.playback.MusicService.TRACK_DELETED_BROADCAST"));
        final List<Integer> removed = new ArrayList<>();

        // Position 4 is the value the removed callback must report back once the delete runs.
        AlarmHelper.deleteTracks(activity, new Track[]{track}, new int[]{4}, removed::add, null);
        File file = new File(track.path);
        // Calling the helper only shows a confirmation dialog, so the file must survive until the
        // positive button is clicked.
        assertTrue("nothing goes before the confirmation", file.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted after the click, so the assertions below see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_id=?", new String[]{String.valueOf(track.id)}, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(1, removed.size());
        assertEquals(4, (int) removed.get(0));
        // The broadcast must carry a Track equal to the one deleted, compared through Track's
        // equals.
        assertEquals(track, told.get(0));
    }

    @Test
    public void deletingAnAlbumDeletesEachOfItsTracksAndDropsItsRowOnce() throws Exception {
        Host.setUp(Host.MUSIC);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        long albumId;
        List<File> files = new ArrayList<>();
        // The album is taken from a track longer than 20 s, so it has at least one listed track to
        // delete.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id"}, "duration>20000", null, "_id")) {
            c.moveToFirst();
            albumId = c.getLong(0);
        }
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                // The album's tracks as the app lists them: clips of 20 s or less are hidden by default.
                new String[]{"_data"}, "album_id=? AND duration>20000", new String[]{String.valueOf(albumId)}, null)) {
            while (c.moveToNext()) {
                files.add(new File(c.getString(0)));
            }
        }
        final List<Integer> removed = new ArrayList<>();

        // The album id goes in with adapter position 2 under the "Album" type. The callback must
        // report that same position.
        AlarmHelper.deleteItems(activity, new Long[]{albumId}, new int[]{2}, "Album", removed::add, 2, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Guards the loop below: with no files collected it would pass without checking anything.
        assertFalse(files.isEmpty());
        for (File file : files) {
            assertFalse(file.getName(), file.exists());
        }
        // Every track of the album is deleted, yet the callback fires once, for the album's own
        // position.
        assertEquals(1, removed.size());
        assertEquals(2, (int) removed.get(0));
    }
}
