/*
 * Drives the settings screen through Robolectric and checks what the main screen looks like after
 * settings is left. Before each test the host is set up with the sample music and the main screen
 * is launched. openSettings must run before tap, choose, confirm or leave, because all of these
 * read the settings controller that openSettings builds. tap clicks a preference row by key,
 * choose then picks an entry in the list dialog that opens, and confirm presses the positive
 * button of the newest dialog. leave pops back to the root, presses back and builds a new main
 * activity from the intent it starts, replacing main, so later checks of tracks, suggestions and
 * theme colors read the new screen.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltevex.musicplayer.AppRun;
import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Track;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings opened from the main screen's drawer, and what each change does to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Replaced by leave() and by relaunches, so assertions always read the most recently started
     * main screen.
     */
    private Activity main;
    /**
     * Null until openSettings runs; every other settings helper dereferences it.
     */
    private ActivityController<SettingsActivity> settings;

    @Before
    public void start() throws Exception {
        Host.setUp(Host.MUSIC);
        main = AppRun.launch();
    }

    private void openSettings() throws Exception {
        // The first NavigationView under the decor view is taken as the drawer;
        // performIdentifierAction runs the menu item as a tap would.
        NavigationView drawer = AppRun.all(main.getWindow().getDecorView(), NavigationView.class).get(0);
        drawer.getMenu().performIdentifierAction(R.id.actionSettings, 0);
        // Robolectric only records the started intent, so the settings activity is built from that
        // intent and taken through create, start and resume by setup().
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppRun.settle();
    }

    private PreferenceFragment screen() {
        // Returns whatever fragment occupies content_frame, so after tapping into a sub-screen it
        // is that sub-screen, and after a back-stack pop it is the root again.
        return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the row of the preference in the list on the screen. */
    private void tap(String key) throws Exception {
        // android.R.id.list is the list that PreferenceFragment builds for its preferences.
        ListView list = (ListView) screen().getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // Every row is checked: a key with no row clicks nothing and fails only at a later
        // assertion, and a key on several rows clicks each of them; position and id are both
        // passed as i.
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        AppRun.settle();
    }

    private void choose(String key, String value) throws Exception {
        // The preference is looked up before the tap, because the tap opens the dialog;
        // findIndexOfValue gives the value's position in the entry values, or -1 if the value is
        // unknown.
        ListPreference preference = (ListPreference) screen().findPreference(key);
        // The tap opens a platform AlertDialog whose rows follow the entry order, so the row at
        // that index selects the value, e.g. "2" for startPage.
        tap(key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, preference.findIndexOfValue(value), 0);
        AppRun.settle();
    }

    /**
     * Casts to the support-library AlertDialog, unlike choose, which uses the platform one, so it
     * only works for dialogs built with the support class.
     */
    private void confirm() throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /** Backs out of settings to the root, then leaves; a change restarts the main screen. */
    private void leave() throws Exception {
        // Back on a sub-screen pops it, as the platform's back does; back on the root is the screen's own.
        while (settings.get().getFragmentManager().popBackStackImmediate()) {
            AppRun.settle();
        }
        // Checking the root title first makes sure the next back press leaves settings instead of
        // closing a sub-screen.
        assertEquals(main.getString(R.string.action_settings), settings.get().getTitle());
        settings.get().onBackPressed();
        // leave expects back to start MainActivity with SETTINGS_CLOSED set to true; if no intent
        // was started, intent is null and the next line throws.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("SETTINGS_CLOSED", false));
        // The restarted main screen replaces main, so tracks(), suggestions() and theme checks see
        // the applied settings.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.settle();
    }

    private int suggestions() {
        // For a recent-suggestions provider, the first selection argument is the typed query, and
        // an empty query lists every saved query, so the count is the number stored.
        Uri uri = Uri.parse("content://com.zaltevex.musicplayer.MySuggestionProvider/search_suggest_query");
        try (Cursor cursor = main.getContentResolver().query(uri, null, " ?", new String[]{""}, null)) {
            return cursor.getCount();
        }
    }

    private String tracks() {
        // Tests look for titles by substring in this text, which is read from the current main.
        return AppRun.screen(main);
    }

    private int colorPrimary(android.content.res.Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final color and not a
        // resource id.
        theme.resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themeAndStartPageApplyToTheMainScreen() throws Exception {
        openSettings();
        // The personalization sub-screen is opened and checked, then popped, because the design
        // row is only on the root list.
        tap("personalization");
        assertEquals(main.getString(R.string.personalization), settings.get().getTitle());
        assertTrue(screen().findPreference("playerStyle") instanceof ListPreference);
        settings.get().getFragmentManager().popBackStackImmediate();
        tap("design");
        assertEquals(main.getString(R.string.design), settings.get().getTitle());
        choose("theme", "redTheme");
        // The start page value "2" is expected to select tab position 2 after the restart.
        choose("startPage", "2");
        leave();
        // A fresh theme with RedTheme applied gives the expected primary color; main's theme must
        // match it while the application theme must not, which shows the theme is set on the
        // activity only.
        android.content.res.Resources.Theme red = main.getResources().newTheme();
        red.applyStyle(R.style.RedTheme, true);
        assertEquals(colorPrimary(red), colorPrimary(main.getTheme()));
        assertNotEquals(colorPrimary(red), colorPrimary(main.getApplication().getTheme()));
        TabLayout tabs = AppRun.all(main.getWindow().getDecorView(), TabLayout.class).get(0);
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void hideShortClipsShowsAndHidesTheShortClip() throws Exception {
        // The short clip starts hidden; the first toggle of hideShortClips shows it and the second
        // hides it again.
        assertFalse(tracks().contains("Intro Jingle"));
        openSettings();
        tap("audio");
        tap("hideShortClips");
        leave();
        // The screen text is passed as the failure message so a failing run shows what was listed.
        assertTrue(tracks(), tracks().contains("Intro Jingle"));
        openSettings();
        tap("audio");
        tap("hideShortClips");
        leave();
        assertFalse(tracks().contains("Intro Jingle"));
    }

    @Test
    public void blacklistedTrackIsHiddenAndRestoredFromTheBlacklist() throws Exception {
        assertTrue(tracks().contains("Night Drive"));
        ((MainActivity) main).blacklistTrack(new Track(4, "Aria Bell", "Night Drive", 24000, null, null, null));
        // The main screen is relaunched so its list is loaded again without the blacklisted track.
        main = AppRun.launch();
        assertFalse(tracks().contains("Night Drive"));

        openSettings();
        tap("library");
        tap("blacklist");
        // The blacklist screen's text holds only the one blacklisted entry, as title, then artist.
        assertEquals("Night Drive | Aria Bell", AppRun.texts(screenView()));
        // Tapped twice before answering: two dialogs, both confirmed.
        android.view.View row = AppRun.all(screenView(), android.support.v7.widget.RecyclerView.class).get(0).getChildAt(0);
        row.performClick();
        android.support.v7.app.AlertDialog first = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        row.performClick();
        confirm();
        // The earlier dialog is answered after the later one has already removed the entry, so the
        // same removal runs twice before leaving.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        leave();
        assertTrue(tracks().contains("Night Drive"));
    }

    @Test
    public void rescanLibraryListsATrackCopiedIntoMusic() throws Exception {
        // Files.copy fails if the target already exists, so the test relies on a Music directory
        // without copied.mp3.
        File copy = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/copied.mp3");
        Files.copy(new File(Host.MUSIC, "morning_light.mp3").toPath(), copy.toPath());
        // The copy's title tag is rewritten and committed to the file, so the rescanned track
        // shows up under "Copied Track" rather than the source's title.
        AudioFile audio = AudioFileIO.read(copy);
        audio.getTag().setField(FieldKey.TITLE, "Copied Track");
        audio.commit();
        openSettings();
        tap("library");
        tap("rescanLibrary");
        // The scan runs on the platform's background thread and posts its end to the main thread.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            AppRun.settle();
        }
        // The loop gives up after 20 settles, so a scan that never ends fails here instead of
        // hanging.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.rescanComplete), ShadowToast.getTextOfLatestToast());
        leave();
        assertTrue(tracks(), tracks().contains("Copied Track"));
    }

    private android.view.View screenView() {
        // Same fragment as screen(), but taken as a plain Fragment, so it also works for screens
        // that are not a PreferenceFragment, such as the blacklist.
        return settings.get().getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void clearingHistoryAndSettings() throws Exception {
        // Mode 1 stores queries only; one query is saved so the history starts at exactly one
        // suggestion.
        new SearchRecentSuggestions(main, "com.zaltevex.musicplayer.MySuggestionProvider", 1).saveRecentQuery("river", null);
        AppRun.settle();
        // A stored startPage gives clearSettings a key to remove; commit writes it before settings
        // opens.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("startPage", "3").commit();
        openSettings();
        assertEquals(1, suggestions());
        tap("clearSearchHistory");
        confirm();
        assertEquals(0, suggestions());
        tap("clearSettings");
        confirm();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("startPage"));
    }
}
