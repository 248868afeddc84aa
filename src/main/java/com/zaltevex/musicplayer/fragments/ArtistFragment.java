/*
 * Shows the device's artists from the MediaStore artists table: either all of them or those whose
 * name contains a search text. BaseListFragment runs the query built from getSelection,
 * getSelectionArgs, getProjection and getSortOrder and hands the cursor to startTask, which starts
 * an ArtistLoadTask on the thread pool. Artists that then reach onItemAdded are appended to the
 * ArtistAdapter. The query field, read in onCreate, switches between two modes. Without it the
 * list is a width-measured grid with its own empty and error views. With it the list is a single
 * horizontal row whose empty and error states go to SearchActivity.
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
import com.zaltevex.musicplayer.adapters.ArtistAdapter;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.views.SpacingItemDecoration;

/**
 * List fragment representing a list of artists
 */
public final class ArtistFragment extends BaseListFragment {

    /**
     * True from startTask until the first artist of a load arrives, so the old list stays visible
     * until it is replaced.
     */
    private boolean firstBatch;
    private ArtistListener listener;
    private ArtistAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Null for the full list; set from the "queryText" argument when searching.
     */
    public String query;

    /**
     * The arguments are empty, so query stays null and every artist is listed.
     */
    public static ArtistFragment newInstance() {
        ArtistFragment fragment = new ArtistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static ArtistFragment createForQuery(String query) {
        ArtistFragment fragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("queryText", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final String[] getSelectionArgs() {
        // Paired with the single '?' in getSelection; query "mo" becomes "%mo%", matching any
        // artist name that contains it.
        if (query != null)
            return new String[]{"%" + query + "%"};
        return null;
    }

    @Override
    protected final AsyncTask startTask(Cursor cursor) {
        // Reset per load so that the first new artist clears the adapter.
        firstBatch = true;
        boolean shouldReturn = MediaLoader.reportEmptyCursor(this, cursor);
        // When reportEmptyCursor returns true no task runs, and null is stored as the base class's
        // loadTask.
        if (shouldReturn) return null;
        // The cursor comes first here, then the fragment, which is the reverse of AlbumLoadTask's
        // arguments.
        return new com.zaltevex.musicplayer.dialogs.ArtistLoadTask(cursor, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ArtistListener, or attaching throws.
        if (context instanceof ArtistListener)
            listener = (ArtistListener) context;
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
            query = args.getString("queryText");
        }

    }

    @Override
    protected final void setupRecyclerView() {
        // Two columns is only a starting value until the view is measured.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        if (query == null) {
            recyclerView.getItemAnimator()
                    .setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            recyclerView.setLayoutManager(layoutManager);
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            // A one-shot callback after the first layout, removed on entry so later layouts keep
            // the count. Columns are the measured width divided by gridWidth, rounded down: 720 px
            // over 240 px gives 3. Anything narrower than one cell gives 0, which falls back to 2.
            // By the time it runs, adapter has been set below.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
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

                    // Setting the adapter again rebuilds the items under the new span count.
                    recyclerView.setAdapter(adapter);
                    layoutManager.requestLayout();
                }
            });
        } else {
            // search results are shown in a single horizontal row
            layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Spacing is added in both modes here, with the smaller grid spacing.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.gridSpacingSmall);
        recyclerView.addItemDecoration(itemDecoration);

        // The boolean tells the adapter it is showing search results.
        adapter = new ArtistAdapter((BaseActivity) getActivity(), listener, query != null, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected final void resetAdapter() {
        // Called before a reload triggered by a content change.
        adapter.clearArtists();
    }

    @Override
    public final void onItemAdded(Object item) {
        Artist artist = (Artist) item;
        if (firstBatch) {
            // Shows the list, then drops the previous load's artists only now that new data
            // exists.
            super.onItemAdded(artist);
            adapter.clearArtists();
            firstBatch = false;
        }
        adapter.artists.add(artist);
        // One insertion is reported at the new last position, so each artist animates in as it
        // arrives.
        adapter.notifyItemInserted(adapter.artists.size() - 1);
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected final String[] getProjection() {
        // Columns of the artists table that the cursor handed to the load task will carry.
        return new String[]{"_id", "artist", "number_of_tracks", "number_of_albums"};
    }

    @Override
    protected final String getSortOrder() {
        return "artist COLLATE NOCASE ASC";
    }

    @Override
    protected final int getLayoutType() {
        return VIEW_ARTIST;
    }

    @Override
    protected final String getSelection() {
        // Only a search narrows the rows; without a query every artist is returned.
        if (query != null)
            return MediaStore.Audio.Artists.ARTIST + " LIKE ?";
        return null;
    }

    @Override
    public final void refresh() {
        // Null cursor path: the error view for the full list, or a notice to SearchActivity when
        // searching.
        if (query == null) {
            super.refresh();
            badStateText.setText(R.string.errorTracks);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onNoArtistsFound();
        }
    }

    @Override
    public final void onItemsLoaded() {
        // An empty adapter after loading means no artist was added.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            // In search, the artists section is shown only once results exist.
            if (getActivity() instanceof SearchActivity) {
                SearchActivity activity = (SearchActivity) getActivity();
                activity.loadingContainer.setVisibility(View.GONE);
                activity.artistsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void showEmpty() {
        // A search list has no empty view of its own, so the search screen is told instead.
        if (query == null) {
            super.showEmpty();
            badStateText.setText(R.string.emptyArtist);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onNoArtistsFound();
        }
    }

    /**
     * Callbacks into the host. Every host must implement this, which onAttach(Context) enforces.
     */
    public interface ArtistListener {
        void onArtistSelected(Artist artist);

        void queueItems(Object[] items, int sourceType, boolean playNext, boolean playNow);
    }
}
