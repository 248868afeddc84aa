/*
 * Shows the device's albums from the MediaStore albums table: all of them, those of one artist, or
 * those whose artist column contains a search text. BaseListFragment runs a query built from
 * getSelection, getSelectionArgs, getProjection and getSortOrder and passes the cursor to
 * startTask, which starts an AlbumLoadTask on the thread pool. Albums that then reach onItemAdded
 * are appended to the AlbumAdapter. The artist and query fields, read in onCreate, choose both the
 * query and the layout. Normal lists get a width-measured grid and their own empty and error
 * views. Search results get one horizontal row, and their empty and error states go to
 * SearchActivity.
 */
package com.zaltevex.musicplayer.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.activities.SearchActivity;
import com.zaltevex.musicplayer.adapters.AlbumAdapter;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.views.SpacingItemDecoration;

/**
 * List fragment representing a list of albums
 */
public final class AlbumFragment extends BaseListFragment {
    /**
     * True from startTask until the first album of that load arrives, so the previous list stays
     * on screen until new data replaces it.
     */
    private boolean firstBatch;
    /**
     * Set from the host in onAttach and cleared in onDetach; it is handed to the adapter in
     * setupRecyclerView.
     */
    private AlbumListener listener;
    private Artist artist;
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Search text from the "queryText" argument. Null means this is not a search, which selects
     * the grid layout and the fragment's own empty and error views.
     */
    public String query;

    /**
     * Lists the albums whose artist column equals this artist's name. The artist is read back from
     * the "artist" argument in onCreate(Bundle).
     */
    public static AlbumFragment createForArtist(Artist artist) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("artist", artist);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lists albums whose artist column contains the query; see getSelectionArgs and getSelection.
     */
    public static AlbumFragment createForQuery(String query) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("queryText", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final String[] getSelectionArgs() {
        // The artist wins over the query when both are set. The array must hold exactly one value
        // per '?' in getSelection. For query "rock" it is "%rock%", so LIKE matches any artist
        // containing it. With neither set, null args go with a null selection and every album is
        // listed.
        if (artist != null)
            return new String[]{String.valueOf(artist.name)};
        else if (query != null)
            return new String[]{"%" + query + "%"};
        return null;
    }

    @Override
    protected final AsyncTask startTask(Cursor cursor) {
        // Reset before each load so that the next album to arrive clears whatever the adapter
        // still holds.
        firstBatch = true;
        // When this returns true no task is started, and null becomes the base class's loadTask.
        boolean shouldReturn = MediaLoader.reportEmptyCursor(this, cursor);
        if (shouldReturn) return null;
        return new com.zaltevex.musicplayer.dialogs.AlbumLoadTask(this, cursor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AlbumListener, or attaching throws at once.
        if (context instanceof AlbumListener)
            listener = (AlbumListener) context;
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Both lookups yield null when the key is absent, so createForArtist leaves query null
            // and createForQuery leaves artist null.
            artist = args.getParcelable("artist");
            query = args.getString("queryText");
        }
    }

    @Override
    protected final void setupRecyclerView() {
        // Two columns is only a starting value until the layout callback measures the width.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        if (query == null) {
            recyclerView.getItemAnimator()
                    .setAddDuration(
                    getResources().getInteger(android.R.integer.config_shortAnimTime));
            recyclerView.getItemAnimator()
                    .setRemoveDuration(

                    getResources().getInteger(android.R.integer.config_shortAnimTime));
            recyclerView.setLayoutManager(layoutManager);
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            // The width is known only after layout, so the span count is set in a one-shot global
            // layout callback. It runs after this method has returned, by which time adapter has
            // been assigned below. Example: 1080 px wide with a gridWidth of 300 px gives
            // floor(3.6) = 3 columns. A width below 300 px gives 0, which falls back to 2.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skips the work if the fragment was detached before the first layout, when
                    // getActivity() would be null.
                    if (isAdded() && getActivity() != null) {
                        // The listener is removed first so later layouts do not recompute the
                        // columns.
                        if (SdkUtils.isJellyBeanOrLater())
                            recyclerView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        else
                            recyclerView
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        Resources resources = getActivity().getResources();
                        float width = recyclerView.getMeasuredWidth();
                        float idealSize = resources
                                .getDimensionPixelSize(R.dimen.gridWidth);
                        int columns = (int) Math.floor((width) / idealSize);
                        if (columns == 0) {
                            columns = 2;
                        }
                        layoutManager.setSpanCount(columns);

                        // Setting the adapter again makes the grid rebuild its items with the new
                        // span count.
                        recyclerView.setAdapter(adapter);
                        layoutManager.requestLayout();
                    }
                }
            });
        } else {
            // search results are shown in a single horizontal row
            layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        if (SdkUtils.useCardSpacing()) {
            SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.cardSpacing);
            recyclerView.addItemDecoration(itemDecoration);
        }
        // The boolean tells the adapter whether it is showing search results.
        adapter = new AlbumAdapter((BaseActivity) getActivity(), listener, query != null, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected final void resetAdapter() {
        // Called by the base class before a reload caused by a content change.
        adapter.clearAlbums();
    }

    @Override
    public final void onItemAdded(Object item) {
        // Items must be Album instances or this cast throws.
        Album album = (Album) item;
        if (firstBatch) {
            // The base call shows the list view. The previous load's albums are dropped only now
            // that new data exists, so a reload does not flash an empty list.
            super.onItemAdded(album);
            adapter.clearAlbums();
            firstBatch = false;
        }
        adapter.albums.add(album);
        // One insertion is reported at the new last index, so each album animates in as it arrives
        // instead of redrawing the whole list.
        adapter.notifyItemInserted(adapter.albums.size() - 1);
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected final String[] getProjection() {
        // Columns of the albums table that the cursor handed to the load task will carry.
        return new String[]{"_id", "album", "artist", "album_art", "numsongs", "maxyear"};
    }

    @Override
    protected final String getSortOrder() {
        // Case-insensitive alphabetical order by album title.
        return "album COLLATE NOCASE ASC";
    }

    @Override
    protected final int getLayoutType() {
        return VIEW_ALBUM;
    }

    @Override
    protected final String getSelection() {
        // Search matches the artist column, not the album title; each '?' is filled from
        // getSelectionArgs.
        if (artist != null)
            return "artist=?";
        else if (query != null)
            return "artist LIKE ?";
        return null;
    }

    @Override
    public final void refresh() {
        // Reached when the loader delivers no cursor. Normal lists show the base error view with a
        // tracks error message. Search lists tell SearchActivity no albums were found, and other
        // hosts get nothing.
        if (query == null) {
            super.refresh();
            badStateText.setText(R.string.errorTracks);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onNoAlbumsFound();
        }
    }

    @Override
    public final void onItemsLoaded() {
        // A count of zero after loading means no album was added, for example when the selection
        // matched nothing.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            // In search, the albums section is revealed only once at least one album has arrived.
            if (getActivity() instanceof SearchActivity) {
                SearchActivity activity = (SearchActivity) getActivity();
                activity.loadingContainer.setVisibility(View.GONE);
                activity.albumsContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final void showEmpty() {
        // Search lists have no empty view of their own, so SearchActivity is told instead.
        if (query == null) {
            super.showEmpty();
            badStateText.setText(R.string.emptyAlbum);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onNoAlbumsFound();
        }
    }

    /**
     * Callbacks into the host. Every host must implement this, which onAttach(Context) enforces.
     */
    public interface AlbumListener {
        void onAlbumSelected(Album album);

        void queueItems(Object[] items, int sourceType, boolean playNext, boolean playNow);

        void blacklistAlbum(Album album);
    }
}
