/*
 * Maps the six tab positions of the main pager to their fragments and titles: tracks, albums,
 * artists, genres, playlists and folders, in that order. FragmentStatePagerAdapter asks getItem
 * for a fragment when a page is needed. Because of that, getItem, getPageTitle and getCount must
 * keep the same position order and the same count of six.
 */
package com.zaltevex.musicplayer.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.fragments.AlbumFragment;
import com.zaltevex.musicplayer.fragments.ArtistFragment;
import com.zaltevex.musicplayer.fragments.FolderFragment;
import com.zaltevex.musicplayer.fragments.GenreFragment;
import com.zaltevex.musicplayer.fragments.PlaylistFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;

public final class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final Activity activity;

    public MainPagerAdapter(FragmentManager fragmentManager, Activity hostActivity) {
        super(fragmentManager);
        activity = hostActivity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return TracksFragment.newInstance();
            case 1:
                // The albums page is built through createForArtist with a null artist, unlike the
                // other pages, which use newInstance.
                return AlbumFragment.createForArtist(null);
            case 2:
                return ArtistFragment.newInstance();
            case 3:
                return GenreFragment.newInstance();
            case 4:
                return PlaylistFragment.newInstance();
            case 5:
                return FolderFragment.newInstance();
        }
        // Any position outside 0 to 5 falls back to a new tracks fragment rather than returning
        // null.
        return TracksFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem and getPageTitle; raising it without adding
        // cases would show an extra tracks page with a null title.
        return 6;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for any position outside 0 to 5, so such a page gets no title.
        String pageTitle = null;
                switch (position) {
                    case 0:
                      pageTitle = activity.getString(R.string.tracks);
                        break;
                    case 1:
                        pageTitle = activity.getString(R.string.albums);
                        break;
                    case 2:
                       pageTitle = activity.getString(R.string.artists);
                        break;
                    case 3:
                        pageTitle = activity.getString(R.string.genres);
                        break;
                    case 4:
                        pageTitle = activity.getString(R.string.playlists);
                        break;
                    case 5:
                        pageTitle = activity.getString(R.string.folders);
                        break;
                }
        return pageTitle;
    }
}
