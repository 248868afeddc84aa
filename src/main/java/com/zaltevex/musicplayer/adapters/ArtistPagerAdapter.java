package com.zaltevex.musicplayer.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.p;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.fragments.AlbumFragment;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.fragments.TrackListFragment2;
import com.zaltevex.musicplayer.models.Artist;

/**
 * Two pages for one artist: its tracks at position 0 and its albums at position 1.
 */
public final class ArtistPagerAdapter extends p {
    public final Activity activity;

    private final Artist artist;
    /**
     * Both sort values are read only when a page is created, so later changes affect only pages
     * created afterwards.
     */
    public int albumSort;
    public int trackSort;


    public ArtistPagerAdapter(android.support.v4.app.m fm, Activity contextActivity, Artist artist) {
        super(fm);
        this.activity = contextActivity;
        this.trackSort = 0;
        this.albumSort = 0;
        this.artist = artist;
    }

    @Override
    public final Fragment a(int position) {
        switch(position) {
            case 0:

                return TrackListFragment2.newForArtist(artist, trackSort, albumSort);

            case 1:
                BaseListFragment fragment = AlbumFragment.createForArtist(artist);
                return fragment;
            // Any position other than 0 and 1 also gets the track page.
            default:
                return TrackListFragment2.newForArtist(artist, trackSort, albumSort);
        }
    }

    @Override
    public final CharSequence b(int position) {
        switch(position) {
            case 0:
                return this.activity.getString(R.string.tracks);
            case 1:
                return this.activity.getString(R.string.albums);
        }

        // Positions other than 0 and 1 have no title.
        return null;
    }

    @Override
    public final int c() {
        // Must stay equal to the number of pages handled in a and b.
        return 2;
    }
}
