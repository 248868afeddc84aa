/*
 * Shared base for the MediaStore list screens. onCreateView inflates a layout chosen by
 * getLayoutType, lets the subclass set up its RecyclerView and starts a CursorLoader whose query
 * comes from the subclass's abstract getters. When the cursor arrives, any running load task is
 * cancelled and the subclass's startTask begins a new one; items then arrive through onItemAdded.
 * Between onStart and onStop a ReloadObserver watches the content URI and, once changes settle,
 * clears the adapter and restarts the loader. refresh and showEmpty switch the same views into an
 * error or empty state.
 */
package com.zaltevex.musicplayer.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;

/**
 * Base class for the artist and album list fragments
 */
public abstract class BaseListFragment<T> extends Fragment implements LoaderManager.LoaderCallbacks, MusicView<T> {

    /**
     * Values returned by getLayoutType. They choose the layout inflated in onCreateView(LayoutInflater,
     * ViewGroup).
     */
    protected static final int VIEW_ARTIST = 2;
    protected static final int VIEW_ALBUM = 3;

    RecyclerView recyclerView;
    private ImageView badStateImage;
    protected TextView badStateText;
    /**
     * Holds at most one task; it is replaced on each cursor and cancelled on loader reset and on
     * destroy.
     */
    private AsyncTask loadTask;
    private View loadingView;
    private BaseListFragment<T>.ReloadObserver observer;
    private Button retryButton;
    private View badStateContainer;
    /**
     * Public switches read by ReloadObserver: skipNextReload ignores the next change once, and
     * reloadEnabled ignores all changes while it is false.
     */
    public boolean skipNextReload = false;
    public boolean reloadEnabled = true;

    private void cancelLoadTask() {
        if (loadTask != null) {
            // Any exception from cancel is logged, and the field is cleared on both paths so a
            // finished task is not cancelled again.
            try {
                loadTask.cancel(true);
                loadTask = null;
            } catch (Exception e) {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                loadTask = null;
            }
        }
    }

    protected abstract String[] getSelectionArgs();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = R.layout.fragment_base_list_loading;
        // Artists always get the grid layout. Albums get the card layout unless the device is in
        // landscape and isGridEnabled is true, in which case they get the grid. Any other type
        // keeps the plain loading layout unless it is in landscape with the grid enabled.
        if (getLayoutType() != VIEW_ARTIST && (!getResources()
                .getBoolean(R.bool.isLandScape) || !isGridEnabled())) {
            if (getLayoutType() == VIEW_ALBUM)
                layoutID = R.layout.fragment_base_card_loading;
        } else
            layoutID = R.layout.fragment_base_grid_loading;
        View view = inflater.inflate(layoutID, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        badStateContainer = view.findViewById(R.id.badStateContainer);
        badStateImage = (ImageView) view.findViewById(R.id.badStateImage);
        badStateText = (TextView) view.findViewById(R.id.badStateText);
        loadingView = view.findViewById(R.id.loadingContainer);
        retryButton = (Button) view.findViewById(R.id.retryBtn);
        // The views must be looked up first, because setupRecyclerView and the loader callbacks
        // use recyclerView and badStateText.
        setupRecyclerView();
        restartLoader();
        return view;
    }

    public final void restartLoader() {
        LoaderManager loaderManager = getLoaderManager();
        // Loader id 0 with no arguments. Restarting drops the previous loader and queries again,
        // calling onCreateLoader with the getters' current values.
        loaderManager.restartLoader(0, null, this);
    }

    final void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        badStateContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Subclasses may override this to keep the card layout for albums in landscape.
     */
    public boolean isGridEnabled() {
        return true;
    }

    protected abstract AsyncTask startTask(Cursor cursor);

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // A null cursor is treated as an error and routed to refresh.
        if (cursor == null) {
            refresh();
        } else {
            // The previous task is cancelled first, so two tasks never feed items into the same
            // adapter.
            cancelLoadTask();
            loadTask = startTask(cursor);
        }
    }

    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // getSelection and getSelectionArgs must agree on the number of '?' placeholders.
        return new android.support.v4.content.CursorLoader(getActivity(), getContentUri(),
                getProjection(), getSelection(), getSelectionArgs(), getSortOrder());

    }

    protected abstract void setupRecyclerView();

    protected abstract void resetAdapter();

    @Override
    public void onItemAdded(T item) {
        // Subclasses call this when the first item of a load arrives, switching from the loading
        // view to the list.
        showContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Handler is bound to the calling thread's looper, so delayed reloads run back on that
        // thread.
        Handler handler = new Handler();
        observer = new ReloadObserver(handler);
        getActivity().getContentResolver()
                .registerContentObserver(getContentUri(), false, observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check makes a repeated onStop harmless, and clearing the field lets onStart
        // register a fresh observer.
        if (observer != null) {
            getActivity().getContentResolver()
                    .unregisterContentObserver(observer);
            observer = null;
        }
    }

    protected abstract Uri getContentUri();

    protected abstract String[] getProjection();

    protected abstract String getSortOrder();

    protected abstract int getLayoutType();

    @Override
    public void refresh() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        badStateContainer.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        badStateImage.setImageResource(R.drawable.ic_error_white_48dp);
        badStateImage.setContentDescription(getString(R.string.errorIcon));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                badStateContainer.setVisibility(View.GONE);
                restartLoader();
            }
        });
    }

    protected abstract String getSelection();

    @Override
    public final BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // The cursor is going away, so a task still reading it is cancelled.
        cancelLoadTask();
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        badStateContainer.setVisibility(View.VISIBLE);
        badStateImage.setImageResource(R.drawable.ic_hourglass_empty_white_48dp);
        badStateImage.setContentDescription(getString(R.string.emptyIcon));
    }

    @Override
    public final boolean isActive() {
        return isAdded();
    }

    @Override
    public final void onDestroy() {
        // Cancelled before the superclass call so no task keeps delivering into a destroyed
        // fragment.
        cancelLoadTask();
        super.onDestroy();
    }

    /**
     * Debounces content changes into reloads on the handler's thread. It is both the observer and
     * the Runnable it posts, so removeCallbacks(this) cancels its own pending run.
     */
    private final class ReloadObserver extends ContentChangeObserver implements Runnable {
        private Handler handler;

        ReloadObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            // Each change cancels the pending reload, so a burst collapses into one reload 1000 ms
            // after the last change. While skipNextReload is true, one change only clears the
            // flag and posts nothing. With reloadEnabled false, changes are dropped.
            handler.removeCallbacks(this);
            if (reloadEnabled) {
                if (!skipNextReload) {
                    handler.postDelayed(this, 1000);
                }
                skipNextReload = false;
            }
        }

        @Override
        public final void run() {
            // reload only while the fragment is added, far enough in its lifecycle and shown
            if (BaseListFragment.this.isResumed()) {
                if (BaseListFragment.this.isVisible()) {
                    // The adapter is cleared before restarting so reloaded items are not appended
                    // to the old ones.
                    resetAdapter();
                    restartLoader();
                }
            }
        }
    }
}
