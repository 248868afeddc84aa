/*
 * Lists music tracks for a playlist, genre, artist or album, or for a title search, and passes
 * load and playback state to its host. The arguments read in onCreate choose the MediaStore URI,
 * projection, selection and sort order, and startTask hands the cursor to
 * MediaLoader.loadTracksAsync. Each loaded track passes through onItemAdded, where firstLoad makes
 * the first one clear the adapter and notify the host. onItemsLoaded then gives the tracks to the
 * host or reports to SearchActivity, and the PlaybackListener callbacks keep the adapter's playing
 * flag and current track in step. The host TrackListListener is attached in setupRecyclerView and
 * released in onDetach.
 */
package com.zaltevex.musicplayer.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v7.widget.LinearLayoutManager;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SearchActivity;
import com.zaltevex.musicplayer.adapters.TrackAdapter;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.models.Genre;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.views.PlaybackListener;

public final class TrackListFragment extends BaseListFragment implements PlaybackListener {
    /**
     * True from startTask until the first onItemAdded of that load.
     */
    private boolean firstLoad;
    /**
     * Text colors come from the arguments and go to TrackAdapter; the shown factory sets both to
     * 0.
     */
    private int titleColor;
    private int bodyColor;

    private Artist artist;
    private Album album;
    private Genre genre;
    private Playlist playlist;

    private TrackAdapter adapter;

    /**
     * Builds a playlist-scoped list. setupRecyclerView reads playlist.id, so a playlist argument
     * is required there.
     */
    public static TrackListFragment newInstance(Playlist playlist) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle args = new Bundle();
        args.putParcelable("playlist", playlist);
        args.putInt("titleTextColor", 0);
        args.putInt("bodyTextColor", 0);
        fragment.setArguments(args);
        return fragment;
    }

    private TracksFragment.TrackListListener listener;
    private String queryText;

    /**
     * Returns one argument for the single "?" in getSelection. The checks run in the same order as
     * there (artist, album, query), so the argument always matches the clause chosen.
     */
    @Override
    protected final String[] getSelectionArgs() {
        if (artist != null) {
            return new String[]{String.valueOf(artist.id)};
        } else if (album != null) {
            return new String[]{String.valueOf(album.id)};
        } else if (queryText != null) {
            return new String[]{"%" + queryText + "%"};
        } else {
            return null;
        }
    }

    @Override
    public final boolean isGridEnabled() {
        return false;
    }

    @Override
    protected final AsyncTask startTask(Cursor cursor) {
        // The flags come from which argument was supplied; playlist and genre change the URI and
        // projection too.
        boolean isPlaylist = playlist != null;
        boolean isGenre = genre != null;
        // Set before loading starts, so the first delivered track resets the list.
        firstLoad = true;

        return MediaLoader.loadTracksAsync(this, cursor,
                isPlaylist, isGenre,
                null, null,
                false, -1, -1);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The host is told to detach this view while the reference is still held.
        listener.detachView();
        listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement TracksFragment.TrackListListener; it is used throughout and
        // passed to the adapter.
        if (context instanceof TracksFragment.TrackListListener) {
            listener = (TracksFragment.TrackListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key gives null for the parcelables and the string, and 0 for the colors.
        Bundle args = getArguments();
        if (args != null) {
            titleColor = args.getInt("titleTextColor");
            bodyColor = args.getInt("bodyTextColor");
            album = args.getParcelable("album");
            artist = args.getParcelable("artist");
            genre = args.getParcelable("genre");
            playlist = args.getParcelable("playlist");
            queryText = args.getString("queryText");
        }
    }

    @Override
    public final void onItemAdded(Object item) {
        // With tracks T1 and T2, T1 runs the base handler, clears the adapter, tells the host
        // onTracksCleared, and then goes through onTrackAdded and addTrack. T2 only goes through
        // onTrackAdded and addTrack.
        Track track = (Track) item;
        // The first result of a new load replaces whatever the adapter held before
        if (firstLoad) {
            super.onItemAdded(track);
            adapter.clearTracks();
            listener.onTracksCleared();
            firstLoad = false;
        }
        listener.onTrackAdded();
        adapter.addTrack(track);
    }

    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        adapter.setPlaying(isPlaying);
    }

    @Override
    public final void refresh() {
        // In search mode the error goes to SearchActivity instead of reloading.
        if (queryText == null) {
            super.refresh();
            badStateText.setText(R.string.errorTracks);
        } else {
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).showSearchError();
            }
        }
    }

    @Override
    public final void onItemsLoaded() {
        // A non-empty result in search reveals the tracks container. Otherwise the adapter's
        // tracks are handed to the host.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).showTracksContainer();
            } else {
                listener.setTracks(adapter.getTracks());
            }
        }
    }

    @Override
    public final void showEmpty() {
        // Browse mode shows the empty-playlist text; search mode lets SearchActivity show its
        // empty state.
        if (queryText == null) {
            super.showEmpty();
            badStateText.setText(R.string.emptyPlaylistTracks);
        } else {
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).showEmptySearch();
            }
        }
    }

    @Override
    public final void onTrackChanged(Track track) {
        adapter.setCurrentTrack(track);
    }

    @Override
    protected final void setupRecyclerView() {
        // Browse mode gets short add and remove animations; search mode disables nested scrolling
        // for this list.
        if (queryText == null) {
            recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
            recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created before attachView, so it already exists when the host receives
        // this view.
        adapter = new TrackAdapter(getActivity(), listener,
                titleColor, bodyColor, this, recyclerView, playlist.id);
        recyclerView.setAdapter(adapter);
        listener.attachView(this);
    }

    @Override
    protected final void resetAdapter() {
        adapter.clearTracks();
    }

    @Override
    protected final Uri getContentUri() {
        // Playlist takes precedence over genre, and with neither the query covers all external
        // media.
        if (playlist != null) {
            return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
        } else if (genre != null) {
            return MediaStore.Audio.Genres.Members.getContentUri("external", genre.id);
        } else {
            return Audio.Media.EXTERNAL_CONTENT_URI;
        }
    }

    @Override
    protected final String[] getProjection() {
        // The three projections have the same column order. They differ only in that playlist
        // members supply AUDIO_ID, the track's id, rather than the member row's _ID.
        return genre != null ? new String[]{Audio.Media.TITLE, Audio.Media._ID,
                Audio.Media.ARTIST, Audio.Media.DURATION, Audio.Media.ALBUM_ID, Audio.Media.ALBUM,
                Audio.Media.DATA, Audio.Media.SIZE}
                :
                playlist != null ? new String[]{Audio.Media.TITLE, Audio.Playlists.Members.AUDIO_ID,
                        Audio.Media.ARTIST, Audio.Media.DURATION, Audio.Media.ALBUM_ID, Audio.Media.ALBUM,
                        Audio.Media.DATA, Audio.Media.SIZE}
                        :
                        new String[]{Audio.Media.TITLE, Audio.Media._ID, Audio.Media.ARTIST,
                                Audio.Media.DURATION, Audio.Media.ALBUM_ID, Audio.Media.ALBUM,
                                Audio.Media.DATA, Audio.Media.SIZE
                        };
    }

    @Override
    protected final String getSortOrder() {
        // Playlists keep their stored play order; every other case sorts by title in ascending
        // order, ignoring case.
        if (playlist != null) {
            return Audio.Playlists.Members.PLAY_ORDER + " ASC";
        } else if (genre != null) {
            return Audio.Media.TITLE + " COLLATE NOCASE ASC";
        } else {
            return Audio.Media.TITLE + " COLLATE NOCASE ASC";
        }
    }

    @Override
    protected final int getLayoutType() {
        return 1;
    }

    @Override
    protected final String getSelection() {
        // Each branch keeps IS_MUSIC != 0 to exclude non-music audio. Only one filter applies,
        // with artist before album before the title search.
        if (artist != null) {
            return Audio.Media.ARTIST_ID + " = ? AND " + Audio.Media.IS_MUSIC + " != 0";
        } else if (album != null) {
            return Audio.Media.ALBUM_ID + " = ? AND " + Audio.Media.IS_MUSIC + " != 0";
        } else if (queryText != null) {
            return Audio.Media.TITLE + " LIKE ? AND " + Audio.Media.IS_MUSIC + " != 0";
        } else {
            return Audio.Media.IS_MUSIC + " != 0";
        }
    }
}
