/*
 * Lists media store genres, either all of them or, in search mode, those whose name contains a
 * query, by supplying query parts to BaseListFragment. startTask runs a GenreLoadTask on the
 * thread pool, each genre arrives through onItemAdded, and onItemsLoaded then decides between the
 * list and the empty state. searchQuery, read from the arguments in onCreate, switches empty and
 * error outcomes from the fragment's own bad-state view to SearchActivity.onNoGenresFound. The
 * host must implement GenreInteractionListener, which is handed to the adapter.
 */
package com.zaltevex.musicplayer.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.activities.SearchActivity;
import com.zaltevex.musicplayer.adapters.GenreAdapter;
import com.zaltevex.musicplayer.dialogs.GenreLoadTask;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.models.Genre;
import com.zaltevex.musicplayer.views.SpacingItemDecoration;

public final class GenreFragment extends BaseListFragment {
    public String searchQuery;
    private GenreAdapter adapter;
    private GenreInteractionListener listener;
    /**
     * Set at the start of each load and cleared by the first genre, so stale rows are removed only
     * once per load.
     */
    private boolean awaitingFirstResult;

    public static GenreFragment newInstance() {
        GenreFragment fragment = new GenreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Search instances are the only ones whose arguments hold "queryText".
     */
    public static GenreFragment newSearchInstance(String query) {
        GenreFragment fragment = new GenreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("queryText", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final boolean isGridEnabled() {
        return false;
    }

    @Override
    protected final String getSelection() {
        return this.searchQuery != null ? "name LIKE ?" : null;
    }

    @Override
    protected final String[] getSelectionArgs() {
        if (this.searchQuery != null) {
            // Wraps the query in wildcards, so "rock" becomes "%rock%" and matches "Hard Rock" as
            // well as "Rockabilly".
            return new String[]{"%" + this.searchQuery + "%"};
        }
        return null;
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected final String[] getProjection() {
        return new String[]{"_id", "name"};
    }

    @Override
    protected final int getLayoutType() {
        return 1;
    }

    @Override
    protected final String getSortOrder() {
        return "name COLLATE NOCASE ASC";
    }

    @Override
    protected final void setupRecyclerView() {
        // Browsing gets add and remove animations at the short platform duration, while search
        // results turn off nested scrolling instead.
        if (this.searchQuery == null) {
            this.recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
            this.recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            this.recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            this.recyclerView.setNestedScrollingEnabled(false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.cardSpacing);
        this.recyclerView.addItemDecoration(spacingItemDecoration);
        // The adapter gets the listener stored in onAttach, so this only works while the fragment
        // is attached.
        this.adapter = new GenreAdapter((BaseActivity) getActivity(), this.listener);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected final AsyncTask startTask(Cursor cursor) {
        // Set before the empty check. When reportEmptyCursor returns true, no task is started and
        // null is returned.
        this.awaitingFirstResult = true;
        if (MediaLoader.reportEmptyCursor(this, cursor)) {
            return null;
        }
        return new GenreLoadTask(cursor, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected final void resetAdapter() {
        this.adapter.clear();
    }

    @Override
    public final void refresh() {
        // Only the browsing list falls back to the base refresh and error text; a search reports
        // no genres to SearchActivity.
        if (this.searchQuery == null) {
            super.refresh();
            this.badStateText.setText(R.string.errorTracks);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onNoGenresFound();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GenreInteractionListener) {
            this.listener = (GenreInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // searchQuery stays null unless the arguments hold "queryText", which only
        // newSearchInstance puts there.
        if (getArguments() != null) {
            this.searchQuery = getArguments().getString("queryText");
        }
    }

    @Override
    public final void onItemsLoaded() {
        // An empty adapter after loading counts as no genres. In search mode, a non-empty result
        // hides the search loading view and reveals the genres section.
        if (this.adapter.getItemCount() == 0) {
            showEmpty();
        } else if (getActivity() instanceof SearchActivity) {
            SearchActivity searchActivity = (SearchActivity) getActivity();
            searchActivity.loadingContainer.setVisibility(View.GONE);
            searchActivity.genresContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showEmpty() {
        if (this.searchQuery == null) {
            super.showEmpty();
            this.badStateText.setText(R.string.emptyGenre);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onNoGenresFound();
        }
    }

    @Override
    public final void onItemAdded(Object item) {
        Genre genre = (Genre) item;
        // The first genre of a load lets the base class react, then clears rows left from the
        // previous load, so the old list stays on screen until new data arrives.
        if (this.awaitingFirstResult) {
            super.onItemAdded(genre);
            this.adapter.clear();
            this.awaitingFirstResult = false;
        }
        this.adapter.genres.add(genre);
        // Appends at the end and notifies only that position, so each genre animates in on its
        // own.
        this.adapter.notifyItemInserted(this.adapter.genres.size() - 1);
    }

    public interface GenreInteractionListener {
        void onGenreSelected(Genre genre);

        void queueItems(Object[] items, int sourceType, boolean playNext, boolean playNow);
    }
}
