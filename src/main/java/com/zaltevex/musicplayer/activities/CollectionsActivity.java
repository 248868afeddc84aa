/*
 * Shows the tracks of one genre or playlist passed in the launching Intent, picking the list
 * fragment by which extra is present and whether the playlist id is -40. The fragment reports its
 * tracks through setTracks, which keeps the list and, once the options menu exists, shows a
 * shuffle item that plays a shuffled copy. The list and the menu can arrive in either order, so
 * the later of setTracks and onCreateOptionsMenu does the wiring. Playback callbacks are forwarded
 * to the inherited play/pause button and progress layout.
 */
package com.zaltevex.musicplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.fragments.TrackListFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.models.Genre;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.Track;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionsActivity extends BasePlaybackActivity implements TracksFragment.TrackListListener{

    /**
     * Null until onCreateOptionsMenu runs, which is why setTracks checks it before use.
     */
    private MenuItem shuffleMenuItem;
    /**
     * Last list handed over by the fragment; null until the first setTracks call, then replayed by
     * onCreateOptionsMenu.
     */
    private List<Track> tracks;
    private TextView titleView;
    private Genre genre;
    private Playlist playlist;

    @Override
    protected final void showTrack(Track track) {
        updateNowPlayingBar(track);
    }

    @Override
    public final void onPlayStateChanged(MorphButton.MorphState state) {
        playPauseButton.setState(state, true);
    }

    @Override
    public final void setTracks(final List<Track> tracks) {
        // The menu may not be inflated yet when the list arrives. In that case
        // onCreateOptionsMenu wires the kept list.
        this.tracks = tracks;
        if (shuffleMenuItem != null) {
            shuffleMenuItem.setVisible(true);
            shuffleMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Shuffles a new list so the order of the list the fragment passed in stays
                    // unchanged.
                    ArrayList<Track> shuffled = new ArrayList<>(tracks);
                    Collections.shuffle(shuffled);
                    // Starts at index 0 of the shuffled copy, so the first track played is itself
                    // random.
                    CollectionsActivity.this.playTracks(shuffled, 0);
                    // Returning true consumes the click, so onOptionsItemSelected is not called
                    // for the shuffle item.
                    return true;
                }
            });
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        bindNowPlayingViews();

        // Either extra may be absent and then reads as null; with neither present no fragment is
        // added and no title is set.
        genre = getIntent().getParcelableExtra("genre");
        playlist = getIntent().getParcelableExtra("playlist");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Genre is checked first, so if both extras are present the playlist is ignored.
        if (genre != null) {
            final TracksFragment tracksFragment = TracksFragment.newForGenre(genre);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, tracksFragment).commit();
            setTitle(genre.name);
            logSelectContent("genre_selected", "collection_activity");
        } else if (playlist != null) {
            // The id -40 marks the smart playlist
            if (playlist.id == -40L) {
                // Only the -40 playlist gets TracksFragment; every other id gets
                // TrackListFragment.
                TracksFragment smartPlaylistFragment = TracksFragment.newForPlaylist(playlist);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, smartPlaylistFragment).commit();
                logSelectContent("smart_playlist_selected", "collection_activity");
            } else {
                TrackListFragment tracksFragment = TrackListFragment.newInstance(playlist);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, tracksFragment).commit();
                logSelectContent("normal_playlist_selected", "collection_activity");
            }
            // Runs for both playlist branches.
            setTitle(playlist.name);
        }
        scheduleAdLoad(getString(R.string.collectionNativeAd));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generic, menu);
        shuffleMenuItem = menu.findItem(R.id.actionShuffle);
        // Covers the case where the fragment delivered its tracks before the menu was inflated.
        if (tracks != null) {
            setTracks(tracks);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean ret;
        final int id = item.getItemId();

        if (id == R.id.actionSearch) {
            startActivity(new Intent(this, SearchActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ret = true;
        } else if (id == android.R.id.home) {
            // Up behaves exactly like the back button.
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Clears the action bar title so only the toolbar TextView shows text; titleView is bound
        // in onCreate before its first setTitle call.
        super.setTitle(null);
        titleView.setText(title);
    }
}
