/*
 * Tests the smart-playlist rule editor and how stored smart playlists list tracks when opened. The
 * editor tests drive SmartPlaylistActivity through Robolectric and idle the main looper after each
 * UI action, so posted work runs. They then load the saved SmartPlaylist and its conditions back
 * through the activity's DAO session. stored writes a playlist, and optionally one rule, straight
 * into the application's DAO session; play counts a play through MusicService; opened starts
 * CollectionsActivity on a playlist and reads the listed titles through LibraryTabsTest's helpers.
 * Every test first calls Host.setUp with the sample music.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.MyApplication;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Column;
import com.zaltevex.musicplayer.models.DaoSession;
import com.zaltevex.musicplayer.models.Operator;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.SmartCondition;
import com.zaltevex.musicplayer.models.SmartPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A smart playlist with two rules, a sort and a limit, made and saved through the rule editor, and opened. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistEditorTest {

    private static void idle() {
        // Runs the tasks queued on the main looper; work on background threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setting the selection, so whatever the selection posts runs before the next step
     * reads the rule.
     */
    private static void select(View row, int spinner, int position) {
        ((Spinner) row.findViewById(spinner)).setSelection(position);
        idle();
    }

    @Test
    public void twoRulesSortAndLimitAreSaved() throws Exception {
        Host.setUp(Host.MUSIC);
        // setup() takes the editor through create, start and resume, which shows the first-time
        // intro dialog.
        SmartPlaylistActivity activity = Robolectric.buildActivity(SmartPlaylistActivity.class).setup().get();
        idle();
        // The first-time intro: "Got it" keeps it from coming back.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Pressing the negative button stored the flag that keeps the intro from showing again.
        assertTrue(activity.prefs.preferences.getBoolean("userKnowsSmartPlaylist", false));

        // The editor starts with one rule, so adding one gives the two rows checked below.
        shadowOf(activity).clickMenuItem(R.id.actionAddRule);
        idle();
        RecyclerView rules = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates row views only when measured and laid out; 1080 by 1920 leaves
        // room for both rules.
        rules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rules.layout(0, 0, 1080, 1920);
        idle();
        assertEquals(2, rules.getChildCount());
        // Rule 1 (the default column and operator): album contains "i".
        View first = rules.getChildAt(0);
        ((TextView) first.findViewById(R.id.value)).setText("i");
        // Rule 2: title does not contain "Blue".
        View second = rules.getChildAt(1);
        select(second, R.id.condition, 14);
        select(second, R.id.operator, 1);
        ((TextView) second.findViewById(R.id.value)).setText("Blue");

        // No name yet: saving opens the settings dialog first.
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.smartPlaylistName)).setText("Evening");
        ((SwitchCompat) settings.findViewById(R.id.limitTo)).setChecked(true);
        ((EditText) settings.findViewById(R.id.limitValue)).setText("1");
        // The sort spinner is inside the dialog's window, so it is found from the decor view; the
        // assertions below expect this choice to save descending order.
        select(settings.getWindow().getDecorView(), R.id.sortOrder, 1);
        // With a name set, the positive button saves the playlist and finishes the editor with the
        // new id as its result.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // -1 is the fallback when the result has no id; loading it would then give no playlist and
        // the next line would throw.
        long id = shadowOf(activity).getResultIntent().getLongExtra("SmartPlaylistID", -1);
        SmartPlaylist saved = activity.getDaoSession().smartPlaylistDao.load(id);
        assertEquals("Evening", saved.name);
        assertTrue(saved.shouldLimit);
        assertEquals(1, saved.limitValue);
        assertEquals(activity.getString(R.string.title), saved.selectedBy);
        assertEquals(activity.getString(R.string.descending), saved.sortOrder);
        assertEquals(activity.getString(R.string.all), saved.matchType);
        // Clears the cached rule list so getSmartConditions reads the rows that were actually
        // stored.
        saved.resetSmartConditions();
        List<SmartCondition> conditions = saved.getSmartConditions();
        assertEquals(2, conditions.size());
        // rule() joins the column name, the SQL operator (with its spaces) and the value, e.g.
        // "album" + " LIKE " + "i".
        assertEquals("album LIKE i", rule(conditions.get(0)));
        assertEquals("title NOT LIKE Blue", rule(conditions.get(1)));

        // Opened as the Playlists tab opens it: the matching tracks, by title descending, cut at one.
        assertEquals(Arrays.asList("Night Drive"), opened(saved));
    }

    @Test
    public void backOnTheNameDialogKeepsTheEditorOpen() throws Exception {
        Host.setUp(Host.MUSIC);
        SmartPlaylistActivity activity = Robolectric.buildActivity(SmartPlaylistActivity.class).setup().get();
        idle();
        // The first rule's value is set directly on the model, skipping the UI, so the save path
        // reaches the name dialog.
        activity.playlist.getSmartConditions().get(0).value = "i";
        // No name yet: saving opens the settings dialog, and back closes it.
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.findViewById(R.id.smartPlaylistName) != null);
        // Back dismisses only the name dialog; the editor must stay open and must not finish.
        settings.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingUnsavedDiscardsTheNewPlaylist() throws Exception {
        Host.setUp(Host.MUSIC);
        // Opening the editor already stores a draft playlist with its one starting rule, so each
        // count is 1 before leaving.
        ActivityController<SmartPlaylistActivity> editor = Robolectric.buildActivity(SmartPlaylistActivity.class).setup();
        DaoSession session = editor.get().getDaoSession();
        assertEquals(1, session.smartPlaylistDao.count());
        assertEquals(1, session.smartConditionDao.count());
        editor.get().onBackPressed();
        // The draft is expected to be deleted by the time the activity is destroyed, so the counts
        // are checked after destroy, through the session taken earlier.
        editor.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor.get()).getResultCode());
        assertEquals(0, session.smartPlaylistDao.count());
        assertEquals(0, session.smartConditionDao.count());
    }

    @Test
    public void playCountRuleFollowsThePlaysCountedByTheService() throws Exception {
        Host.setUp(Host.MUSIC);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.zaltevex.musicplayer.playback.MusicService service = Host.service(com.zaltevex.musicplayer.playback.MusicService.class);
        // A smart playlist of the tracks played more than 0 times.
        SmartPlaylist played = stored("Played", R.string.title,
                new Column(app.getString(R.string.playCount), "PLAY_COUNT", 1), new Operator(">", " > ", "", ""), "0");

        // One play makes Blue River's count 1, which is greater than 0; the other tracks are never
        // played and stay out.
        play(service, "Blue River");

        assertEquals(Arrays.asList("Blue River"), opened(played));
    }

    @Test
    public void anyRuleKeepsTheTracksThatMatchOneOfTheRules() throws Exception {
        Host.setUp(Host.MUSIC);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.zaltevex.musicplayer.playback.MusicService service = Host.service(com.zaltevex.musicplayer.playback.MusicService.class);
        // Played more than once, or skipped at least once.
        SmartPlaylist either = stored("Either", R.string.title,
                new Column(app.getString(R.string.playCount), "PLAY_COUNT", 1), new Operator(">", " > ", "", ""), "1");
        // Switching matchType to any and updating the stored row makes each rule enough on its
        // own.
        either.matchType = app.getString(R.string.any);
        DaoSession session = ((MyApplication) app).getDaoSession();
        session.smartPlaylistDao.update(either);
        // The column and operator are inserted first, and the ids that insert returns link them to
        // the new rule.
        session.smartConditionDao.insert(new SmartCondition(null, either.id, session.columnDao.insert(new Column(app.getString(R.string.skips), "SKIP_COUNT", 1)),
                session.operatorDao.insert(new Operator(">", " > ", "", "")), "0", null));

        // Blue River played twice, Night Drive once.
        for (String title : new String[]{"Blue River", "Blue River", "Night Drive"}) {
            play(service, title);
        }

        // Worked case: Blue River has 2 plays, which is more than 1, so it matches; Night Drive
        // has 1 play and no skips, so it matches neither rule and drops out.
        assertEquals(Arrays.asList("Blue River"), opened(either));
    }

    @Test
    public void trackNumberSortOrdersByTheTracksNumbers() throws Exception {
        Host.setUp(Host.MUSIC);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Short clips are shown for this test so all four tracks, including Intro Jingle, are
        // listed.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hideShortClips", false).commit();
        // With no column, stored adds no rule, so every track is listed, sorted by track number.
        List<String> rows = opened(stored("By number", R.string.trackNumber, null, null, null));
        // Track 1: Blue River and Morning Light; track 2: Intro Jingle and Night Drive.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Blue River", "Morning Light")), new java.util.HashSet<>(rows.subList(0, 2)));
        assertEquals(new java.util.HashSet<>(Arrays.asList("Intro Jingle", "Night Drive")), new java.util.HashSet<>(rows.subList(2, 4)));
    }

    /** Plays the media store's track of this title as a one-track queue, which counts its play. */
    private static void play(com.zaltevex.musicplayer.playback.MusicService service, String title) {
        // The first media-store row with this title is used; if no row matches, moveToFirst is
        // false and getLong throws.
        android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"}, "title = ?", new String[]{title}, null);
        row.moveToFirst();
        com.zaltevex.musicplayer.models.Track track = new com.zaltevex.musicplayer.models.Track(row.getLong(0), "", title, 0, row.getString(1), "", "");
        row.close();
        // Starting the one-track queue at index 0 plays that track, and idling lets the service
        // record the play.
        service.playQueue(new java.util.ArrayList<>(Arrays.asList(track)), 0);
        idle();
    }

    /** A smart playlist as the rule editor stores it, ascending, with one rule when a column is given. */
    static SmartPlaylist stored(String name, int sortBy, Column column, Operator operator, String value) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DaoSession session = ((MyApplication) app).getDaoSession();
        // The null id lets insert assign one, which playlist.id then holds for the rule's link.
        SmartPlaylist playlist = new SmartPlaylist(null, name, false, 0, app.getString(R.string.items),
                app.getString(sortBy), app.getString(R.string.ascending), app.getString(R.string.all));
        session.smartPlaylistDao.insert(playlist);
        if (column != null) {
            session.smartConditionDao.insert(new SmartCondition(null, playlist.id, session.columnDao.insert(column),
                    session.operatorDao.insert(operator), value, null));
        }
        return playlist;
    }

    /** The titles that the smart playlist lists, opened as the Playlists tab opens it. */
    private static List<String> opened(SmartPlaylist playlist) throws Exception {
        // The playlist's name and id are passed the same way the Playlists tab opens a playlist in
        // CollectionsActivity.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionsActivity.class)
                .putExtra("playlist", new Playlist(playlist.name, playlist.id));
        // LibraryTabsTest's helpers start the activity, find the TracksFragment's list and read
        // each row's trackTitle text.
        return LibraryTabsTest.rows(LibraryTabsTest.list(LibraryTabsTest.start(open), "TracksFragment"), R.id.trackTitle);
    }

    private static String rule(SmartCondition condition) {
        return condition.getColumn().columnName + condition.getOperator().sqlOperator + condition.value;
    }
}
