/*
 * Lists the tracks passed in the "nowPlayingTracks" extra in a RecyclerView through
 * NowPlayingAdapter, and keeps the adapter's current track and playing flag in step through
 * PlaybackListener callbacks. It assigns itself to the inherited nowPlayingView field in onStart
 * and clears it in onStop. The title is shown in a toolbar TextView instead of the action bar
 * title.
 */
package com.zaltevex.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.NowPlayingAdapter;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.views.PlaybackListener;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;

public class NowPlayingActivity extends BasePlaybackActivity implements PlaybackListener {

    /**
     * Taken unchanged from the Intent; null if the extra is missing, and handed as is to the
     * adapter.
     */
    private ArrayList<Track> nowPlayingTracks;
    private NowPlayingAdapter adapter;
    private TextView titleView;

    @Override
    protected final void showTrack(Track track) {
        updateNowPlayingBar(track);
    }

    @Override
    public final void onPlayStateChanged(MorphButton.MorphState state) {
        playPauseButton.setState(state, true);
    }

    @Override
    protected final void updateProgress(int progress) {
        progressLayout.setCurrentProgress(progress);

    }

    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        // Passes the playing flag straight to the adapter; adapter is set in onCreate.
        adapter.setPlaying(isPlaying);
    }

    @Override
    public final MorphButton.MorphState getPlayState() {
        return playPauseButton.getState();
    }

    @Override
    public final void onTrackChanged(Track track) {
        // Lets the adapter mark which row is the current track.
        adapter.setCurrentTrack(track);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        bindNowPlayingViews();

        nowPlayingTracks = getIntent().getParcelableArrayListExtra("nowPlayingTracks");


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Removals and moves both use the platform's short animation time.
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        recyclerView.getItemAnimator().setMoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the RecyclerView as well as the track list.
        adapter = new NowPlayingAdapter(this, nowPlayingTracks, recyclerView);
        recyclerView.setAdapter(adapter);

        // Called after titleView is bound, as setTitle writes into it.
        setTitle(getString(R.string.nowPlaying));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true; only the default branch replaces it with the superclass result.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart; reset in onStop.
        nowPlayingView = this;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop.
        nowPlayingView = null;
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(null);
        titleView.setText(title);
    }
}
