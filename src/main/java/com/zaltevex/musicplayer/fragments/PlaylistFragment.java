/*
 * Lists MediaStore audio playlists together with smart playlists stored through greenDAO in a
 * vertical RecyclerView, optionally narrowed by a search string. getContentUri, getProjection,
 * getSelection, getSelectionArgs and getSortOrder describe the MediaStore query, and startTask
 * hands the resulting cursor to a PlaylistLoadTask whose results are handled in onItemAdded and
 * onItemsLoaded. waitingForLoad makes the first row of each load clear the adapter and re-add the
 * smart playlists before MediaStore rows are appended. An empty load ends in showEmpty, which
 * shows the smart playlists alone. Smart playlists created elsewhere arrive through a local
 * broadcast or addSmartPlaylist and wait in pendingSmartPlaylistId until onResume if the fragment
 * is not active.
 */
package com.zaltevex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.activities.SearchActivity;
import com.zaltevex.musicplayer.adapters.PlaylistAdapter;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.dialogs.PlaylistLoadTask;
import com.zaltevex.musicplayer.dialogs.Settings;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.SmartPlaylist;
import com.zaltevex.musicplayer.models.SmartPlaylistDao;
import com.zaltevex.musicplayer.views.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistFragment extends BaseListFragment {
    /**
     * Null means browse mode; non-null means search mode, which filters MediaStore names with LIKE
     * and smart playlist names with a case-insensitive contains.
     */
    public String queryText;

    /**
     * -1 means nothing is pending; addSmartPlaylist sets it while inactive and onResume consumes
     * it.
     */
    private long pendingSmartPlaylistId = -1;
    /**
     * Set in startTask and cleared by the first onItemAdded of that load.
     */
    private boolean waitingForLoad;

    private PlaylistAdapter adapter;
    private PlaylistListener listener;
    private LocalBroadcastManager broadcastManager;
    private SmartPlaylistReceiver receiver;

    /**
     * No queryText argument is stored, so onCreate leaves queryText null and the fragment runs in
     * browse mode.
     */
    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Adds the saved smart playlists that have names, in ascending name order. If none are saved
     * and the preference flag is unset, it inserts and adds three defaults. On first launch the
     * query is empty and the flag is false, so all three defaults are created. After the user
     * deletes every smart playlist, the query is empty but the flag is true, so nothing is added.
     */
    private void addSmartPlaylists() {
        Settings settings = new Settings(getActivity());
        SmartPlaylistDao dao = ((BaseActivity) getActivity()).getDaoSession().smartPlaylistDao;
        // The lazy list is only iterated by addPlaylists; the name filter skips rows whose name is
        // null.
        org.greenrobot.greendao.query.LazyList<SmartPlaylist> results = dao.queryBuilder()
                .where(SmartPlaylistDao.Properties.name.isNotNull())
                .orderAsc(SmartPlaylistDao.Properties.name).build().listLazy();

        if (!results.isEmpty()) {
            addPlaylists(results);
        } else if (!settings.preferences.getBoolean("autoAddedSmartPlaylist", false)) {
            // The flag is written before the inserts, so the defaults are created at most once and
            // never come back after being deleted.
            settings.preferences.edit().putBoolean("autoAddedSmartPlaylist", true).apply();
            String descending = getString(R.string.descending);
            String items = getString(R.string.items);
            String none = getString(R.string.none);
            List<SmartPlaylist> smartPlaylists = new ArrayList<>();

            SmartPlaylist playlist = new SmartPlaylist();
            // Each default sorts descending, with no limit (shouldLimit false, limitValue 0) and
            // no filter. The sort keys and units are localized strings.
            playlist.selectedBy = getString(R.string.playCount);
            playlist.sortOrder = descending;
            playlist.name = getString(R.string.mostPlayed);
            playlist.shouldLimit = false;
            playlist.limitValue = 0;
            playlist.limitUnit = items;
            playlist.matchType = none;
            // greenDAO insert assigns the generated id to the entity, and addPlaylists later uses
            // that id for the list item.
            dao.insert(playlist);
            smartPlaylists.add(playlist);

            playlist = new SmartPlaylist();
            playlist.selectedBy = getString(R.string.dateAdded);
            playlist.sortOrder = descending;
            playlist.name = getString(R.string.recentlyAdded);
            playlist.shouldLimit = false;
            playlist.limitValue = 0;
            playlist.limitUnit = items;
            playlist.matchType = none;
            dao.insert(playlist);
            smartPlaylists.add(playlist);

            playlist = new SmartPlaylist();
            playlist.selectedBy = getString(R.string.lastPlayed);
            playlist.sortOrder = descending;
            playlist.name = getString(R.string.recentlyPlayed);
            playlist.shouldLimit = false;
            playlist.limitValue = 0;
            playlist.limitUnit = items;
            playlist.matchType = none;
            dao.insert(playlist);
            smartPlaylists.add(playlist);

            addPlaylists(smartPlaylists);
        }
    }

    /**
     * Wraps each non-null smart playlist as a Playlist of its name and id and adds it to the
     * adapter. In search mode only names that contain queryText, ignoring case, are added; for
     * example, "most" matches "Most Played".
     */
    private void addPlaylists(List<SmartPlaylist> playlists) {
        for (SmartPlaylist smartPlaylist : playlists) {
            if (smartPlaylist != null) {
                if (queryText == null) {
                    adapter.addPlaylist(new Playlist(smartPlaylist.name, smartPlaylist.id));
                } else {
                    if (smartPlaylist.name != null && smartPlaylist.name.toLowerCase().contains(queryText.toLowerCase())) {
                        adapter.addPlaylist(new Playlist(smartPlaylist.name, smartPlaylist.id));
                    }
                }
            }
        }
    }

    /**
     * Search-mode factory; onCreate reads the stored queryText.
     */
    public static PlaylistFragment newInstance(String queryText) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putString("queryText", queryText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final String[] getSelectionArgs() {
        // Pairs with the single "?" in getSelection, and the % wrapping makes it a substring
        // match: "rock" becomes "%rock%".
        if (queryText != null) {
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
        // Set before the task runs, so the first row it delivers triggers the reset in
        // onItemAdded.
        waitingForLoad = true;
        // If MediaLoader.reportEmptyCursor returns true, no task starts and null is returned.
        return !MediaLoader.reportEmptyCursor(this, cursor) ?
                new PlaylistLoadTask(cursor, this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                : null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * When active, loads the smart playlist by id and puts it at the top of the list; an id with
     * no stored row is ignored. When inactive, only one id is remembered, and a later call
     * overwrites an earlier one.
     */
    public final void addSmartPlaylist(long playlistId) {
        if (isActive()) {
            SmartPlaylist smartPlaylist = ((BaseActivity) getActivity()).getDaoSession().smartPlaylistDao.load(playlistId);
            if (smartPlaylist != null) {
                // Inserts at index 0 of the adapter's list directly, so notifyDataSetChanged is
                // needed to redraw.
                adapter.playlists.add(0, new Playlist(smartPlaylist.name, smartPlaylist.id));
                adapter.notifyDataSetChanged();
            }
        } else {
            // Applied once the fragment resumes
            pendingSmartPlaylistId = playlistId;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement PlaylistListener; setupRecyclerView passes it to the adapter.
        if (context instanceof PlaylistListener) {
            listener = (PlaylistListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // queryText comes only from the arguments; the no-argument factory leaves it null.
        Bundle args = getArguments();
        if (args != null) {
            queryText = args.getString("queryText");
        }
    }

    @Override
    public final void onItemAdded(Object item) {
        // With rows A and B, A arrives while waitingForLoad is true. The base handler runs, the
        // adapter is cleared, the smart playlists are added, and then A is added. B is only added.
        Playlist playlist = (Playlist) item;
        // The first result of a new load replaces the list and re-adds the smart playlists
        if (waitingForLoad) {
            super.onItemAdded(playlist);
            adapter.clearPlaylists();
            waitingForLoad = false;
            addSmartPlaylists();
        }

        adapter.addPlaylist(playlist);
    }

    @Override
    public final void onDestroyView() {
        // The receiver is registered in setupRecyclerView, so it is null if the view was never set
        // up.
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    public final void refresh() {
        // Browse mode reloads through the base class and sets its error text. Search mode tells
        // SearchActivity that no playlists were found.
        if (queryText == null) {
            super.refresh();
            badStateText.setText(R.string.errorTracks);
        } else {
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).onNoPlaylistsFound();
            }
        }
    }

    @Override
    public final void onItemsLoaded() {
        // A zero count goes to showEmpty, which may still fill the list with smart playlists.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).showPlaylistsContainer();
            }
        }
    }

    @Override
    public final void showEmpty() {
        // Both branches rebuild the list from smart playlists only. The empty state or the search
        // "none found" appears only when that still yields zero items.
        if (queryText == null) {
            adapter.clearPlaylists();
            addSmartPlaylists();

            if (adapter.getItemCount() > 0) {
                showContent();
            } else {
                super.showEmpty();
                badStateText.setText(R.string.emptyPlaylist);
            }
        } else {
            SearchActivity searchActivity = (SearchActivity) getActivity();
            adapter.clearPlaylists();
            addSmartPlaylists();

            if (adapter.getItemCount() > 0) {
                showContent();
                searchActivity.showPlaylistsContainer();
            } else {
                if (getActivity() instanceof SearchActivity) {
                    searchActivity.onNoPlaylistsFound();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The deferred id is applied once and then reset to -1.
        if (pendingSmartPlaylistId != -1) {
            addSmartPlaylist(pendingSmartPlaylistId);
            pendingSmartPlaylistId = -1;
        }
    }

    @Override
    protected final void setupRecyclerView() {
        // Browse mode gets short add and remove animations; in search mode nested scrolling is
        // turned off for this list.
        if (queryText == null) {
            recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
            recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.cardSpacing);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter is created here, so onItemAdded, showEmpty and resetAdapter depend on
        // setupRecyclerView having run first.
        adapter = new PlaylistAdapter((BaseActivity) getActivity(), listener, this);
        recyclerView.setAdapter(adapter);

        // A receiver is registered for each view setup and unregistered in onDestroyView. The
        // action string must match the one the sender broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("com.zaltevex.musicplayer.fragments.SMART_PLAYLIST_ADDED_BROADCAST");
        receiver = new SmartPlaylistReceiver();
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected final void resetAdapter() {
        adapter.clearPlaylists();
    }

    @Override
    protected final Uri getContentUri() {
        return MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected final String[] getProjection() {
        return new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATE_ADDED};
    }

    @Override
    protected final String getSortOrder() {
        // Playlists are sorted by name in ascending order, ignoring case.
        return MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC";
    }

    @Override
    protected final int getLayoutType() {
        return 1;
    }

    @Override
    protected final String getSelection() {
        // A null selection returns every playlist; otherwise one LIKE argument comes from
        // getSelectionArgs.
        return queryText == null ? null : MediaStore.Audio.Playlists.NAME + " LIKE ?";
    }

    public interface PlaylistListener {
        void onPlaylistSelected(Playlist playlist);
        void queueItems(Object[] items, int sourceType, boolean playNext, boolean playNow);
    }

    /**
     * An inner class so it can call addSmartPlaylist. A broadcast without the id extra yields -1
     * and is ignored.
     */
    final class SmartPlaylistReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("com.zaltevex.musicplayer.fragments.SMART_PLAYLIST_ID", -1);
            if (id != -1) {
                addSmartPlaylist(id);
            }
        }
    }
}
