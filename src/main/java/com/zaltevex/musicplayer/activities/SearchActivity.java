/*
 * Searches the library in five sections (tracks, albums, genres, artists, playlists), each shown
 * by its own fragment, and switches between a loading panel, the sections and a status panel.
 * Queries come from ACTION_SEARCH intents in onCreate and onNewIntent, or from typing, debounced
 * through searchHandler. search() either queues the query until onPostResume or resets all flags,
 * hides every section and creates or restarts each fragment found by tag. Fragments report back
 * through the public callbacks, and updateBadState shows the status panel once the state is not
 * neutral and no section is still pending. Choosing a track opens PlayerActivity with the list.
 */
package com.zaltevex.musicplayer.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.fragments.AlbumFragment;
import com.zaltevex.musicplayer.fragments.ArtistFragment;
import com.zaltevex.musicplayer.fragments.GenreFragment;
import com.zaltevex.musicplayer.fragments.PlaylistFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.models.Track;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BasePlaybackActivity implements AlbumFragment.AlbumListener, ArtistFragment.ArtistListener, GenreFragment.GenreInteractionListener, PlaylistFragment.PlaylistListener, TracksFragment.TrackListListener {


    public View loadingContainer;
    public LinearLayout albumsContainer;
    public LinearLayout genresContainer;
    public LinearLayout artistsContainer;

    private SearchView searchView;
    // 0 = error, 1 = neutral, 2 = empty result
    private int searchState = 1;
    /**
     * Starts true while the other pending flags start false, so before the first search the status
     * panel stays hidden even if searchState changes.
     */
    private boolean playlistsPending = true;
    /**
     * True only from onPostResume until onPause or onSaveInstanceState.
     */
    private boolean resumed;
    /**
     * Holds only the latest query made while not resumed; a newer one overwrites it.
     */
    private String queuedQuery;
    private boolean artistsPending;
    private boolean genresPending;
    private boolean albumsPending;
    private LinearLayout playlistsContainer;
    private View badStateContainer;
    private TextView badStateText;
    private ImageView badStateImage;
    private LinearLayout tracksContainer;
    /**
     * The query last run; typing that same text again posts no search.
     */
    String currentQuery = "";
    /**
     * Latest typed text; the runnable reads it when it fires, not when it is posted.
     */
    String pendingQuery;

    /**
     * One second of no typing before a search runs.
     */
    private final int searchDelayMs = 1000;

    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    final Handler searchHandler = new Handler();

    private SearchRecentSuggestions recentSuggestions;

    final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(pendingQuery);
        }
    };

    private void updateBadState() {
        // Example: searchState 2 with all four pending flags false shows the empty panel; if
        // albumsPending is still true nothing changes. This method never hides the panel; search()
        // does.
        if (!(searchState == 1 || artistsPending || genresPending || albumsPending || playlistsPending)) {
            badStateContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
            if (searchState == 0) {
                badStateImage.setImageResource(R.drawable.ic_error_white_48dp);
                badStateImage.setContentDescription(getString(R.string.errorIcon));
                badStateText.setText(R.string.errorPerformingSearch);
            } else if (searchState == 2) {
                badStateImage.setImageResource(R.drawable.ic_hourglass_empty_white_48dp);
                badStateImage.setContentDescription(getString(R.string.emptyIcon));
                badStateText.setText(R.string.emptySearch);
            } else {
                badStateImage.setImageResource(R.drawable.ic_music_circle_white_48dp);
                badStateImage.setContentDescription(getString(R.string.searchIcon));
                badStateText.setText(R.string.searchDesc);
            }
        }
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            // Null or empty queries are neither saved nor searched.
            if (query != null && !query.isEmpty()) {
                // Saved before searching, so a query that is only queued still lands in the
                // suggestions.
                recentSuggestions.saveRecentQuery(query, null);
                search(query);
            }
        }
    }

    private void search(String query) {
        // Fragment transactions are only run while resumed; otherwise the query waits for onPostResume
        if (!resumed) {
            queuedQuery = query;
        } else {
            // Set before setQuery below, so if that text change reaches onQueryTextChange it
            // already equals currentQuery and no second delayed search is posted.
            currentQuery = query;
            searchState = 1;
            // Each section's callback must clear its own flag before the status panel can appear.
            albumsPending = true;
            artistsPending = true;
            genresPending = true;
            playlistsPending = true;
            loadingContainer.setVisibility(View.VISIBLE);
            badStateContainer.setVisibility(View.GONE);
            // Puts the query in the box without submitting it.
            searchView.setQuery(query, false);
            tracksContainer.setVisibility(View.GONE);
            albumsContainer.setVisibility(View.GONE);
            genresContainer.setVisibility(View.GONE);
            artistsContainer.setVisibility(View.GONE);
            playlistsContainer.setVisibility(View.GONE);

            final String tracksFragmentTag = "TracksFragment";
            // The first search adds each fragment under a fixed tag; later searches find it by
            // that tag, set its query and restart its loader on the same instance.
            TracksFragment tracksFragment = (TracksFragment) getSupportFragmentManager().findFragmentByTag(tracksFragmentTag);
            if (tracksFragment == null) {
                tracksFragment = TracksFragment.newForSearch(query);
                getSupportFragmentManager().beginTransaction().replace(R.id.tracksFragmentContainer, tracksFragment, tracksFragmentTag).commit();
            } else {
                tracksFragment.query = query;
                tracksFragment.restartLoader();
            }

            final String albumsFragmentTag = "AlbumsFragment";
            AlbumFragment albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag(albumsFragmentTag);
            if (albumFragment == null) {
                albumFragment = AlbumFragment.createForQuery(query);
                getSupportFragmentManager().beginTransaction().replace(R.id.albumsFragmentContainer, albumFragment, albumsFragmentTag).commit();
            } else {
                albumFragment.query = query;
                albumFragment.restartLoader();
            }

            final String genreFragmentTag = "GenresFragment";
            GenreFragment genreFragment = (GenreFragment) getSupportFragmentManager().findFragmentByTag(genreFragmentTag);
            if (genreFragment == null) {
                genreFragment = GenreFragment.newSearchInstance(query);
                getSupportFragmentManager().beginTransaction().replace(R.id.genresFragmentContainer, genreFragment, genreFragmentTag).commit();
            } else {
                genreFragment.searchQuery = query;
                genreFragment.restartLoader();
            }

            final String artistsFragmentTag = "ArtistsFragment";
            ArtistFragment artistFragment = (ArtistFragment) getSupportFragmentManager().findFragmentByTag(artistsFragmentTag);
            if (artistFragment == null) {
                artistFragment = ArtistFragment.createForQuery(query);
                getSupportFragmentManager().beginTransaction().replace(R.id.artistsFragmentContainer, artistFragment, artistsFragmentTag).commit();
            } else {
                artistFragment.query = query;
                artistFragment.restartLoader();
            }

            final String playlistsFragmentTag = "PlaylistsFragment";
            PlaylistFragment playlistFragment = (PlaylistFragment) getSupportFragmentManager().findFragmentByTag(playlistsFragmentTag);
            if (playlistFragment == null) {
                playlistFragment = PlaylistFragment.newInstance(query);
                getSupportFragmentManager().beginTransaction().replace(R.id.playlistsFragmentContainer, playlistFragment, playlistsFragmentTag).commit();
            } else {
                playlistFragment.queryText = query;
                playlistFragment.restartLoader();
            }

            // Logged on every search that actually runs, not for queued ones.
            final Bundle bundle = new Bundle();
            bundle.putString("search_term", query);
            analytics.logEvent("view_search_results", bundle);
        }
    }

    /**
     * Marks an empty result and hides tracks, then updates the panel.
     */
    public final void showEmptySearch() {
        searchState = 2;
        tracksContainer.setVisibility(View.GONE);
        updateBadState();
    }

    public final void showSearchError() {
        // Marks an error and hides tracks, then updates the panel.
        searchState = 0;
        tracksContainer.setVisibility(View.GONE);
        updateBadState();
    }

    /**
     * Each onNo*Found callback hides its section, clears its pending flag and rechecks the panel.
     */
    public final void onNoArtistsFound() {
        artistsContainer.setVisibility(View.GONE);
        artistsPending = false;
        updateBadState();
    }

    public final void onNoAlbumsFound() {
        albumsContainer.setVisibility(View.GONE);
        albumsPending = false;
        updateBadState();
    }

    public final void onNoGenresFound() {
        genresContainer.setVisibility(View.GONE);
        genresPending = false;
        updateBadState();
    }

    public final void onNoPlaylistsFound() {
        playlistsContainer.setVisibility(View.GONE);
        playlistsPending = false;
        updateBadState();
    }

    /**
     * Tracks are shown by TracksFragment itself, so the list is not kept here.
     */
    @Override
    public final void setTracks(List<Track> tracks) {
    }

    public final void showTracksContainer() {
        loadingContainer.setVisibility(View.GONE);
        // Back to neutral, so after tracks are found updateBadState keeps the status panel hidden
        // even when every other section reports none.
        searchState = 1;
        tracksContainer.setVisibility(View.VISIBLE);
    }

    public final void showPlaylistsContainer() {
        loadingContainer.setVisibility(View.GONE);
        // Leaves playlistsPending as it was.
        playlistsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void showTrack(Track track) {
        updateNowPlayingBar(track);
    }

    @Override
    public final void onPlayStateChanged(MorphButton.MorphState state) {
        playPauseButton.setState(state, true);
    }

    @Override
    public final void playTracks(ArrayList<Track> tracks, int position) {
        final Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("tracks", tracks);
        intent.putExtra("selectedPosition", position);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected final void updateProgress(int progress) {
        progressLayout.setCurrentProgress(progress);
    }

    @Override
    public final void onTrackAdded() {

    }

    @Override
    public final void onTracksCleared() {

    }

    @Override
    public final MorphButton.MorphState getPlayState() {
        return playPauseButton.getState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindNowPlayingViews();

        // The same authority and mode are used in SettingsActivity to clear this history.
        recentSuggestions = new SearchRecentSuggestions(this, "com.zaltevex.musicplayer.MySuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);

        // Runs before the views below are bound; resumed is still false here, so search() only
        // queues the query, which onPostResume runs once the views exist.
        handleIntent(getIntent());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tracksContainer = (LinearLayout) findViewById(R.id.tracksContainer);
        albumsContainer = (LinearLayout) findViewById(R.id.albumsContainer);
        genresContainer = (LinearLayout) findViewById(R.id.genresContainer);
        artistsContainer = (LinearLayout) findViewById(R.id.artistsContainer);
        playlistsContainer = (LinearLayout) findViewById(R.id.playlistsContainer);
        badStateContainer = findViewById(R.id.badStateContainer);
        badStateImage = (ImageView) findViewById(R.id.badStateImage);
        badStateText = (TextView) findViewById(R.id.badStateText);
        loadingContainer = findViewById(R.id.loadingContainer);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setQueryRefinementEnabled(true);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Search once the user has stopped typing for a moment
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Each change cancels the earlier scheduled search, so only text left unchanged
                // for searchDelayMs is searched.
                pendingQuery = s;
                searchHandler.removeCallbacks(searchRunnable);
                boolean ret = false;

                // Example: with currentQuery "rock", typing "rock" again or clearing the box posts
                // nothing, and any search already scheduled stays cancelled.
                if (!s.equals(currentQuery) && !s.isEmpty()) {
                    searchHandler.postDelayed(searchRunnable, searchDelayMs);
                    ret = true;
                }
                return ret;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Not handled here: the SearchView then sends ACTION_SEARCH to this singleTop
                // screen, whose onNewIntent saves the query to the suggestions and searches.
                searchHandler.removeCallbacks(searchRunnable);
                return false;
            }
        });

        scheduleAdLoad(getString(R.string.searchNativeAd));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes later getIntent calls return this newer Intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so searches arriving during pause are queued.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after super.onPostResume, then the queued query runs and is cleared.
        resumed = true;
        if (queuedQuery != null) {
            search(queuedQuery);
            queuedQuery = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Fragment commits after onSaveInstanceState throw IllegalStateException, so searches are
        // queued until the next onPostResume.
        resumed = false;
        super.onSaveInstanceState(bundle);
    }
}
