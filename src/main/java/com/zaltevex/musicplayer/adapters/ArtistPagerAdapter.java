/*
 * Supplies the two pages of one artist's screen: tracks at position 0 and albums at position 1.
 * Both are built for the artist given to the constructor, with tab titles to match.
 */
package com.zaltevex.musicplayer.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.fragments.AlbumFragment;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.models.Artist;

public final class ArtistPagerAdapter extends FragmentPagerAdapter {
    public final Activity activity;

    private final Artist artist;
    /**
     * Both text colours are read only when a page is created, so later changes affect only pages
     * created afterwards.
     */
    public int textColor;
    public int textColorSecondary;


    public ArtistPagerAdapter(android.support.v4.app.FragmentManager fm, Activity contextActivity, Artist artist) {
        super(fm);
        this.activity = contextActivity;
        // Both colours start at 0 until the owner sets them before pages are created.
        this.textColorSecondary = 0;
        this.textColor = 0;
        this.artist = artist;
    }

    @Override
    public final Fragment getItem(int position) {
        switch(position) {
            case 0:

                // Tracks pages receive the current secondary and primary text colours; the albums
                // page receives none.
                return TracksFragment.newForArtist(artist, textColorSecondary, textColor);

            case 1:
                BaseListFragment fragment = AlbumFragment.createForArtist(artist);
                return fragment;
            // Any other position also yields a tracks page, though getCount never asks for one.
            default:
                return TracksFragment.newForArtist(artist, textColorSecondary, textColor);
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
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
    public final int getCount() {
        // Must stay equal to the number of pages handled in getItem and getPageTitle.
        return 2;
    }
}
