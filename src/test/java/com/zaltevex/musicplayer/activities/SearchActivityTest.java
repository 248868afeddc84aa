/*
 * Exercises the search screen under Robolectric. Before each test the host is set up with its
 * music library plus a "Lullabies" playlist, the main screen is launched, and its search menu item
 * is clicked. SearchActivity is then built from the intent that click records. A SearchManager
 * shadow reads the searchable configuration from the activity's manifest meta-data, which gives
 * the suggestion test its provider authority and selection. Tests set text in the SearchView, move
 * the main looper's clock past the one-second typing delay, and read each result section's text.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.zaltevex.musicplayer.AppRun;
import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The search screen opened from the main screen's toolbar, on the music folder of the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.SystemSearchManager.class)
public class SearchActivityTest {
    /** The system's search service: the searchable configuration that an activity's manifest entry names. */
    @Implements(SearchManager.class)
    public static class SystemSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            return SearchableInfo.getActivityMetaData(app, info, 0);
        }
    }

    /**
     * Kept so a new intent can be delivered to the running search screen.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    @Before
    public void openSearch() throws Exception {
        Host.setUp(Host.MUSIC);
        PlaylistManager.createPlaylist(RuntimeEnvironment.getApplication(), "Lullabies");
        Activity main = AppRun.launch();
        shadowOf(main).clickMenuItem(R.id.actionSearch);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        search = controller.get();
        AppRun.settle();
    }

    /** Types the text; the search runs once typing has paused for a second. */
    private void type(String text) throws InterruptedException {
        SearchView searchView = (SearchView) search.findViewById(R.id.searchView);
        searchView.setQuery(text, false);
        // At 999 ms the query must not have run yet; one more millisecond reaches 1000 ms and runs
        // it. The first check fails if the text equals the query already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(text.equals(search.currentQuery));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(text, search.currentQuery);
        AppRun.settle();
    }

    private String section(int container) {
        View view = search.findViewById(container);
        // Hidden sections read as "", so an empty result compares equal to "". isShown is also
        // false when any ancestor is hidden.
        return view.isShown() ? AppRun.texts(view) : "";
    }

    @Test
    public void typedQueryListsMatchingTracksAlbumsArtistsGenresAndPlaylists() throws Exception {
        // Before any typing, the placeholder panel shows the search description.
        assertTrue(AppRun.texts(search.findViewById(R.id.badStateContainer)).contains(search.getString(R.string.searchDesc)));

        // "l" matches "Blue River" and "Morning Light", but not "Night Drive", which has no "l".
        type("l");
        String tracks = section(R.id.tracksContainer);
        assertTrue(tracks, tracks.contains("Blue River") && tracks.contains("Morning Light"));
        assertFalse(tracks, tracks.contains("Night Drive"));
        // Albums are found by their artist.
        assertTrue(section(R.id.albumsContainer).contains("First Light"));
        assertFalse(section(R.id.albumsContainer).contains("River Songs"));
        assertTrue(section(R.id.artistsContainer).contains("Aria Bell"));
        assertTrue(section(R.id.genresContainer).contains("Folk"));
        assertFalse(section(R.id.genresContainer).contains("Pop"));
        assertTrue(section(R.id.playlistsContainer).contains("Lullabies"));
        assertFalse(search.findViewById(R.id.badStateContainer).isShown());

        // "zzz" leaves all five sections hidden and shows the empty-search message.
        type("zzz");
        for (int id : new int[]{R.id.tracksContainer, R.id.albumsContainer, R.id.artistsContainer,
                R.id.genresContainer, R.id.playlistsContainer}) {
            assertEquals("", section(id));
        }
        assertTrue(AppRun.texts(search.findViewById(R.id.badStateContainer)).contains(search.getString(R.string.emptySearch)));
    }

    @Test
    public void emptyTracksReportedAfterTheOtherSectionsShowTheEmptyPanel() throws Exception {
        // Track results wait until this latch is counted down, so the other sections finish first.
        CountDownLatch trackSearch = Host.holdTrackLists();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("zzz", false);
        // Exactly the 1000 ms typing delay, so the search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AppRun.settle();
        // While track results are held, the loading panel stays up even though the other sections
        // are done.
        assertTrue(search.findViewById(R.id.loadingContainer).isShown());
        trackSearch.countDown();
        AppRun.settle();
        assertFalse(search.findViewById(R.id.loadingContainer).isShown());
        assertTrue(AppRun.texts(search.findViewById(R.id.badStateContainer)).contains(search.getString(R.string.emptySearch)));
    }

    @Test
    public void submittedQueryIsSearchedAndOfferedBackAsSuggestion() throws Exception {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("night", true);
        // The search box hands the query to this screen as a search intent.
        Intent intent = shadowOf(search).getNextStartedActivity();
        // Submitting makes the search box start an ACTION_SEARCH intent, which is handed back to
        // this same screen through newIntent.
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        controller.newIntent(intent);
        AppRun.settle();
        assertTrue(section(R.id.tracksContainer).contains("Night Drive"));

        // The search box's suggestions for typed text, from the provider that the searchable configuration names.
        SearchableInfo searchable = ((SearchManager) search.getSystemService(Context.SEARCH_SERVICE))
                .getSearchableInfo(search.getComponentName());
        Uri uri = Uri.parse("content://" + searchable.getSuggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The typed text "nig" is passed as the selection argument. The submitted query "night"
        // comes back as the first suggestion's text.
        Cursor cursor = search.getContentResolver().query(uri, null, searchable.getSuggestSelection(), new String[]{"nig"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("night", cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")));
    }
}
