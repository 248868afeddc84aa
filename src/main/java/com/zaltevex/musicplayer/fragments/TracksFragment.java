/*
 * Lists audio tracks from the Android media store for one source: an album, an artist, a genre, a
 * plain playlist, a smart playlist built from stored rules, a title search, or the whole music
 * library. The overrides supply the query pieces (content URI, projection, selection, arguments,
 * sort order), and getSelection also fills selectionArgs and playStatConditions, which
 * getSelectionArgs and startTask read afterwards. Loaded tracks arrive one at a time through
 * onItemAdded. onItemsLoaded then applies any in-memory smart sort and either hands the list to
 * the host or, in enqueue mode, performs one action on the tracks and removes the fragment. The
 * host activity must implement TrackListListener and receives playback callbacks so the current
 * row can be highlighted.
 */
package com.zaltevex.musicplayer.fragments;

import android.app.Activity;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.SectionedTrackAdapter;
import com.zaltevex.musicplayer.adapters.TrackComparator;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.activities.SearchActivity;
import com.zaltevex.musicplayer.dialogs.DialogUtils;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.utils.TimeUtils;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.models.Genre;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.SmartCondition;
import com.zaltevex.musicplayer.models.SmartPlaylist;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.views.DividerItemDecoration;
import com.zaltevex.musicplayer.views.PlaybackListener;
import com.zaltevex.musicplayer.views.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TracksFragment extends BaseListFragment implements PlaybackListener {

	private LocalBroadcastManager broadcastManager;
	private TrackEditReceiver trackEditReceiver;

	/**
	 * Set in onAttach and cleared in onDetach; every callback in this class goes through it.
	 */
	private TrackListListener listener;
	private int titleColor, bodyColor;

	private Album album;
	private Artist artist;
	/**
	 * Filled only by getSelection for a smart playlist, so getSelection must have run before
	 * getSelectionArgs returns it.
	 */
	private String[] selectionArgs = null;
	private Genre genre;
	SectionedTrackAdapter adapter;
	/**
	 * firstBatch is set by startTask so that the first track of each new load clears the previous
	 * rows.
	 */
	private boolean firstBatch, sortByDateAdded = false;
	private Playlist playlist;
	private SmartPlaylist smartPlaylist;
	/**
	 * Rules on LAST_PLAYED, PLAY_COUNT and SKIP_COUNT, gathered by getSelection and passed to the
	 * loader instead of the SQL selection.
	 */
	private List<SmartCondition> playStatConditions;
	private boolean loaded = false;
	public String query;
	// Play (0), play next (1), add to queue (2), add to playlist (3) or share (4) of the evaluated
	// tracks; -1 for a shown list.
	private int enqueueAction = -1;
	// Where the add-to-playlist popup shows.
	private View anchorView;

	/**
	 * A smart playlist's play, play next, add to queue, add to playlist and share from its menu: a
	 * fragment with no view evaluates its rules as when it is opened, hands the tracks on and
	 * removes itself.
	 */
	public static void enqueue(BaseActivity activity, Playlist playlist, int action, View anchor) {
		// The playlist alone decides smart mode: onCreate loads the smart rules when its parentId
		// is not -1.
		TracksFragment fragment = newForPlaylist(playlist);
		fragment.getArguments().putInt("enqueueAction", action);
		// The anchor is held in a field, not in the arguments bundle.
		fragment.anchorView = anchor;
		// No container is given, so the fragment is added without being placed in a layout; commit
		// schedules the transaction, and onCreate reads enqueueAction from the arguments later.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commit();
	}

	/**
	 * Every factory writes both colour keys and at most one source key; onCreate reads all keys,
	 * so the absent parcelables come back null.
	 */
	public static TracksFragment newInstance() {
		TracksFragment fragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putInt("titleTextColor", 0);
		args.putInt("bodyTextColor", 0);
		fragment.setArguments(args);
		return fragment;
	}

	public static TracksFragment newForAlbum(Album album, int titleColor, int bodyColor) {
		TracksFragment fragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putParcelable("album", album);
		args.putInt("titleTextColor", titleColor);
		args.putInt("bodyTextColor", bodyColor);
		fragment.setArguments(args);
		return fragment;
	}

	public static TracksFragment newForArtist(Artist artist, int titleColor, int bodyColor) {
		TracksFragment fragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putParcelable("artist", artist);
		args.putInt("titleTextColor", titleColor);
		args.putInt("bodyTextColor", bodyColor);
		fragment.setArguments(args);
		return fragment;
	}

	public static TracksFragment newForGenre(Genre genre) {
		TracksFragment fragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putParcelable("genre", genre);
		args.putInt("titleTextColor", 0);
		args.putInt("bodyTextColor", 0);
		fragment.setArguments(args);
		return fragment;
	}

	public static TracksFragment newForPlaylist(Playlist playlist) {
		TracksFragment fragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putParcelable("playlist", playlist);
		args.putInt("titleTextColor", 0);
		args.putInt("bodyTextColor", 0);
		fragment.setArguments(args);
		return fragment;
	}

	public static TracksFragment newForSearch(String queryText) {
		TracksFragment fragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putString("queryText", queryText);
		args.putInt("titleTextColor", 0);
		args.putInt("bodyTextColor", 0);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] getSelectionArgs() {
		// Checked in the same order as getSelection, so the arguments line up with that
		// selection's placeholders.
		if (null != artist) {
			return new String[] {String.valueOf(artist.id) };
		} else if (null != album) {
			return new String[] {String.valueOf(album.id) };
		} else if (null != query) {
			// For query "love" the argument is "%love%", which makes the LIKE in getSelection
			// match any title containing "love".
			return new String[] {"%" + query + "%" };
		} else if (selectionArgs != null) {
			return selectionArgs;
		}
		// Null when the selection has no placeholders, as with a genre, a plain playlist or the
		// default IS_MUSIC filter.
		return null;
	}

	@Override
	public boolean isGridEnabled() {
		return query == null;
	}

	@Override
	protected AsyncTask startTask(Cursor cursor) {
		// A smart playlist also sets playlist, so smartPlaylist must be null for the
		// playlist-members path.
		boolean playlistTracksOnly = playlist != null && smartPlaylist == null;
		boolean isGenre = genre != null;
		// Reset before each load so the next onItemAdded replaces the shown rows rather than
		// appending to them.
		firstBatch = true;
		AsyncTask task;
		if (smartPlaylist != null) {
			int limitUnit = 1;
			// The unit is matched against localized resource strings; any unit other than minutes
			// or MB keeps the value 1.
			if (smartPlaylist.limitUnit.equals(getString(R.string.minutes))) {
				limitUnit = 3;
			} else if (smartPlaylist.limitUnit.equals(getString(R.string.mb))) {
				limitUnit = 2;
			}
			task = MediaLoader.loadTracksAsync(this, cursor, playlistTracksOnly, isGenre, playStatConditions, smartPlaylist.matchType, smartPlaylist.shouldLimit, smartPlaylist.limitValue, limitUnit);
		} else {
			// Non-smart lists pass no play-stat rules, no match type and no limit.
			task = MediaLoader.loadTracksAsync(this, cursor, playlistTracksOnly, isGenre, null, null, false, -1, -1);
		}
		return task;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Paired with setupRecyclerView, which calls attachView only when enqueueAction is -1.
		if (enqueueAction == -1) listener.detachView();
		listener = null;
	}

	/**
	 * Uses badStateText, adapter and recyclerView, so the view must already be set up; each call
	 * adds a further DividerItemDecoration.
	 */
	public void setColors(int title, int body) {
		titleColor = title;
		bodyColor = body;
		badStateText.setTextColor(body);
		adapter.subtitleColor = title;
		adapter.titleColor = body;
		adapter.tintEnabled = true;
		adapter.notifyDataSetChanged();
		DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity());
		recyclerView.addItemDecoration(itemDecoration);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement TrackListListener throws at once.
		if (context instanceof TrackListListener) {
			listener = (TrackListListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle args = getArguments();
			titleColor = args.getInt("titleTextColor");
			bodyColor = args.getInt("bodyTextColor");
			album = args.getParcelable("album");
			artist = args.getParcelable("artist");
			genre = args.getParcelable("genre");
			playlist = args.getParcelable("playlist");
			query = args.getString("queryText");
			// Defaults to false when the key is absent; it only matters in getSortOrder's
			// fallback.
			sortByDateAdded = args.getBoolean("sortByDateAdded", false);
			enqueueAction = args.getInt("enqueueAction", -1);

			if (playlist != null) {
				// A parentId other than -1 marks a playlist backed by smart rules, which are
				// loaded through the host's DAO session; the cast requires the host to be a
				// BaseActivity.
				if (playlist.parentId != -1) {
					smartPlaylist = ((BaseActivity) getActivity()).getDaoSession().smartPlaylistDao.load(playlist.parentId);
				}
			}
		}
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}

	@Override
	public void onItemAdded(Object item) {
		Track track = (Track) item;
		// Runs once per load: the base handling, clearing the adapter and telling the listener,
		// before the first new track is added.
		if (firstBatch) {
			super.onItemAdded(track);
			adapter.tracks.clear();
			adapter.notifyDataSetChanged();
			listener.onTracksCleared();
			firstBatch = false;
		}
		listener.onTrackAdded();
		adapter.tracks.add(track);
		// Only the new last position is notified, so existing rows are not rebound.
		adapter.notifyItemInserted(adapter.tracks.size() - 1);
	}

	@Override
	public void onPlayingChanged(boolean playing) {
		adapter.playing = playing;
		// With no current track there is no row to redraw; indexOf depends on Track.equals.
		if (adapter.currentTrack != null) {
			adapter.notifyItemChanged(adapter.tracks.indexOf(adapter.currentTrack));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so edits refresh rows only while the
		// fragment is started.
		IntentFilter intentFilter = new IntentFilter("com.zaltevex.musicplayer.playback.MusicService.TRACK_EDITED_BROADCAST");
		trackEditReceiver = new TrackEditReceiver();
		broadcastManager.registerReceiver(trackEditReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		if (trackEditReceiver != null) {
			broadcastManager.unregisterReceiver(trackEditReceiver);
		}
		super.onStop();
	}

	@Override
	public void refresh() {
		// Search errors are shown by SearchActivity; under another host with a query set, nothing
		// is shown.
		if (query == null) {
			super.refresh();
			badStateText.setText(R.string.errorTracks);
		} else if (getActivity() instanceof SearchActivity) {
			((SearchActivity) getActivity()).showSearchError();
		}
	}

	@Override
	public void onItemsLoaded() {
		// In search only the container is shown; no smart sort, enqueue or setTracks happens
		// there.
		if (adapter.getItemCount() == 0) {
			showEmpty();
		} else if (getActivity() instanceof SearchActivity) {
			((SearchActivity) getActivity()).showTracksContainer();
		} else {
			if (smartPlaylist != null) {

				String sortBy = smartPlaylist.selectedBy;
				// Any order string other than the ascending one counts as descending.
				boolean isDesc = !smartPlaylist.sortOrder.equals(getString(R.string.ascending));
				boolean isSortPlayCount = false, isSortLastPlayed = false, isSortSkipCount = false;
				if (sortBy.equals(getString(R.string.playCount))) {
					isSortPlayCount = true;
				} else if (sortBy.equals(getString(R.string.lastPlayed))) {
					isSortLastPlayed = true;
				} else if (sortBy.equals(getString(R.string.skipCount))) {
					isSortSkipCount = true;
				}

				// These keys come from play statistics, which getSortOrder cannot express, so the
				// loaded list is sorted in memory.
				if (isSortLastPlayed || isSortPlayCount || isSortSkipCount) {
					new StringBuilder("start sort").append(smartPlaylist.selectedBy);
					// The sort runs on the calling thread between showing and dismissing the
					// progress dialog.
					android.support.v7.app.AlertDialog alertDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.sortingSongs));
					// Starts empty and is handed to the comparator along with the adapter.
					LongSparseArray<Long> keys = new LongSparseArray<>();

					// The comparator sorts ascending and the list is reversed afterwards; play
					// counts 5, 2, 9 become 2, 5, 9, then 9, 5, 2 when descending.
					Collections.sort(adapter.tracks, new TrackComparator(adapter, keys, isSortPlayCount, isSortSkipCount, isSortLastPlayed));
					if (isDesc) {
						Collections.reverse(adapter.tracks);
					}
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				} else if (sortBy.equals(getString(R.string.random))) {
					android.support.v7.app.AlertDialog alertDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.sortingSongs));
					Collections.shuffle(adapter.tracks);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			}
			// Enqueue mode: the evaluated tracks are used once and never shown.
			if (enqueueAction != -1) {
				// A copy, so the listener gets a list separate from the adapter's.
				ArrayList<Track> tracks = new ArrayList<>(adapter.tracks);
				if (enqueueAction == 0) {
					listener.playTracks(tracks, 0);
				} else if (enqueueAction == 1) {
					// Calls run from last to first; if each playNext puts its track right after
					// the current one, tracks A, B, C end up queued as A, B, C.
					for (int i = tracks.size() - 1; i >= 0; i--) listener.playNext(tracks.get(i));
				} else if (enqueueAction == 3) {
					PlaylistManager.showAddToPlaylistMenu(getActivity(), tracks.toArray(new Track[tracks.size()]), anchorView);
				} else if (enqueueAction == 4) {
					AlarmHelper.shareTracks(getActivity(), playlist.name, tracks.toArray(new Track[tracks.size()]));
				} else {
					for (Track track : tracks) listener.enqueueTrack(track);
				}
				// The fragment removes itself, and the return skips setTracks so the host's shown
				// list is not replaced.
				getFragmentManager().beginTransaction().remove(this).commit();
				return;
			}
			// Normal mode: the host receives the adapter's own list, in the final sorted order.
			listener.setTracks(adapter.tracks);
		}
	}

	@Override
	public void showEmpty() {
		// The empty message depends on the source; search shows its own empty state in
		// SearchActivity.
		if (query == null) {
			super.showEmpty();
			if (genre != null) {
				badStateText.setText(R.string.emptyGenreTracks);
			} else if (smartPlaylist == null) {
				badStateText.setText(R.string.emptyTracks);
			} else {
				badStateText.setText(R.string.emptySmartPlaylistTracks);
			}
		} else if (getActivity() instanceof SearchActivity) {
			((SearchActivity) getActivity()).showEmptySearch();
		}
	}

	@Override
	public void onTrackChanged(Track track) {
		// The old current track's row is redrawn too so its highlight is cleared.
		Track previousTrack = adapter.currentTrack;
		adapter.currentTrack = track;
		adapter.notifyItemChanged(adapter.tracks.indexOf(adapter.currentTrack));
		// refresh the row of the track that was current before
		if (previousTrack != null) {
			adapter.notifyItemChanged(adapter.tracks.indexOf(previousTrack));
		}
	}

	@Override
	protected void setupRecyclerView() {
		// Change animations are set to zero so per-row redraws for playback state do not flash; in
		// search the list scrolls with its parent instead.
		if (query == null) {
			recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
			recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			recyclerView.getItemAnimator().setChangeDuration(0);
		} else {
			recyclerView.setNestedScrollingEnabled(false);
		}

		// A grid is used only in landscape and outside search; the column count waits for the
		// measured width.
		if (isGridEnabled() && getResources().getBoolean(R.bool.isLandScape)) {
			final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
			recyclerView.setLayoutManager(layoutManager);
			ViewTreeObserver vto = recyclerView.getViewTreeObserver();
			// The listener removes itself on its first call, so the column count is computed once
			// per setup.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					if (SdkUtils.isJellyBeanOrLater()) {
						recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// Columns are floor(width / gridWidth): a 1280 px list with a 400 px grid
					// width gives floor(3.2) = 3.
					int numColumns = (int) Math.floor(recyclerView.getMeasuredWidth() / (float) getActivity().getResources().getDimensionPixelSize(R.dimen.gridWidth));
					// A list narrower than one grid cell gives 0, which falls back to 3 columns.
					numColumns = numColumns == 0 ? 3 : numColumns; // failsafe
					layoutManager.setSpanCount(numColumns);
					// By the time the layout pass runs, the adapter field has been assigned below,
					// so it is set again with the new span count.
					recyclerView.setAdapter(adapter);
					layoutManager.requestLayout();
				}
			});

			if (SdkUtils.useCardSpacing()) {
				SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.cardSpacing);
				recyclerView.addItemDecoration(itemDecoration);
			}
		} else {
			android.support.v7.widget.LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);
		}
		// The adapter exists only from here on, so methods that touch adapter rely on the view
		// having been set up.
		adapter = new SectionedTrackAdapter((BaseActivity) getActivity(), listener, titleColor, bodyColor, this);
		recyclerView.setAdapter(adapter);
		if (enqueueAction == -1) listener.attachView(this);
	}

	@Override
	protected void resetAdapter() {
		// Only marks the load; the rows themselves are cleared in onItemAdded on the first new
		// track.
		loaded = true;
	}

	@Override
	protected Uri getContentUri() {
		// A smart playlist reads the whole media table; its rules narrow it through getSelection.
		if (playlist != null && smartPlaylist == null) {
			return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
		} else if (genre != null) {
			return MediaStore.Audio.Genres.Members.getContentUri("external", genre.id);
		} else {
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
	}

	@Override
	protected String[] getProjection() {
		if (genre != null) {
			return new String[] {MediaStore.Audio.Genres.Members.TITLE, MediaStore.Audio.Genres.Members._ID, MediaStore.Audio.Genres.Members.ARTIST, MediaStore.Audio.Genres.Members.DURATION, MediaStore.Audio.Genres.Members.ALBUM_ID, MediaStore.Audio.Genres.Members.ALBUM, MediaStore.Audio.Genres.Members.DATA, MediaStore.Audio.Genres.Members.SIZE };
		} else if (playlist != null && smartPlaylist == null) {
			// Playlist member rows use AUDIO_ID for the track id, since their own _ID identifies
			// the membership row.
			return new String[] {MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.DURATION, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ALBUM, MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.SIZE };
		} else {
			return new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE };
		}
	}

	@Override
	protected String getSortOrder() {
		String sortOrder;
		if (playlist != null && smartPlaylist == null) {
			// A plain playlist keeps its stored play order.
			sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC";
		} else if (genre != null) {
			sortOrder = MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE ASC";
		} else {
			// Known smart orders return at once. Any other key falls through to the default order
			// here and is sorted later in onItemsLoaded.
			if (smartPlaylist != null) {
				String order = "ASC";
				// Only the descending string flips the order; any other value sorts ascending.
				if (smartPlaylist.sortOrder.equals(getString(R.string.descending))) {
					order = "DESC";
				}
				if (smartPlaylist.selectedBy.equals(getString(R.string.title))) {
					return MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE " + order;
				} else if (smartPlaylist.selectedBy.equals(getString(R.string.album))) {
					return MediaStore.Audio.AudioColumns.ALBUM + " " + order;
				} else if (smartPlaylist.selectedBy.equals(getString(R.string.artist))) {
					return MediaStore.Audio.AudioColumns.ARTIST + " " + order;
				} else if (smartPlaylist.selectedBy.equals(getString(R.string.dateAdded))) {
					return MediaStore.Audio.AudioColumns.DATE_ADDED + " " + order;
				} else if (smartPlaylist.selectedBy.equals(getString(R.string.dateModified))) {
					return MediaStore.Audio.AudioColumns.DATE_MODIFIED + " " + order;
				} else if (smartPlaylist.selectedBy.equals(getString(R.string.duration))) {
					return MediaStore.Audio.AudioColumns.DURATION + " " + order;
				} else if (smartPlaylist.selectedBy.equals(getString(R.string.trackNumber))) {
					return MediaStore.Audio.AudioColumns.TRACK + " " + order;
				}
			}
			// Reached for the library, searches, artists, albums and smart keys not handled above.
			if (sortByDateAdded) {
				sortOrder = MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC";
			} else {
				sortOrder = MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE ASC";
			}
		}
		return sortOrder;
	}

	@Override
	protected int getLayoutType() {
		return 1;
	}

	@Override
	protected String getSelection() {
		String selection;
		// Same precedence as getSelectionArgs, so the placeholder count matches the arguments it
		// returns.
		if (artist != null) {
			selection = MediaStore.Audio.Media.ARTIST_ID + " = ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0";
		} else if (album != null) {
			selection = MediaStore.Audio.Media.ALBUM_ID + " = ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0";
		} else if (query != null) {
			selection = MediaStore.Audio.Media.TITLE + " LIKE ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0";
		} else if ((smartPlaylist != null && !smartPlaylist.matchType.equals(getString(R.string.none)))) {
			String andOr;
			if (smartPlaylist.matchType.equals(getString(R.string.any))) {
				andOr = " OR ";
			} else {
				andOr = " AND ";
			}
			// Selection text and arguments are built in step, one argument per placeholder added.
			selection = "";

			List<SmartCondition> conditions = smartPlaylist.getSmartConditions();
			ArrayList<String> tempSelectionArgs = new ArrayList<>();
			new StringBuilder("added count: ").append(conditions.size());
			for (SmartCondition condition : conditions) {
				String columnId = condition.getColumn().columnName;
				// these rules are applied to the loaded tracks, not in the query
				boolean checkedAfterLoad = columnId.equals("LAST_PLAYED") || columnId.equals("PLAY_COUNT")
						|| columnId.equals("SKIP_COUNT");

				// Play-stat rules add no SQL and no argument, so they do not shift the
				// placeholders.
				if (checkedAfterLoad) {
					if (playStatConditions == null) {
						playStatConditions = new ArrayList<>();
					}
					playStatConditions.add(condition);
					continue;
				}

				// The joiner is placed only between rules, never before the first.
				if (!selection.isEmpty()) {
					selection += andOr;
				}

				String column = condition.getColumn().columnName;
				String value1 = condition.value;
				String value2 = condition.extra;

				// The chosen audio type picks the matching flag column, and its argument is forced
				// to "1" below; "ringtone" yields IS_RINGTONE compared against "1".
				if (column.equals("AUDIO_TYPE")) {
					Activity activity = getActivity();

					if (condition.value.equals(activity.getString(R.string.alarm))) {
						column = MediaStore.Audio.AudioColumns.IS_ALARM;
					} else if (condition.value.equals(activity.getString(R.string.notification))) {
						column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
					} else if (condition.value.equals(activity.getString(R.string.podcast))) {
						column = MediaStore.Audio.AudioColumns.IS_PODCAST;
					} else if (condition.value.equals(activity.getString(R.string.ringtone))) {
						column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
					} else {
						column = MediaStore.Audio.AudioColumns.IS_MUSIC;
					}
				}

				// parseTimestamp's result is divided by 1000 to match the seconds stored in
				// DATE_ADDED and DATE_MODIFIED.
				if (column.equals(MediaStore.Audio.AudioColumns.DATE_MODIFIED) || column.equals(MediaStore.Audio.AudioColumns.DATE_ADDED)) {
					value1 = String.valueOf(AlarmHelper.parseTimestamp(value1) / 1000);
					if (value2 != null && !value2.isEmpty()) {
						value2 = String.valueOf(AlarmHelper.parseTimestamp(value2) / 1000);
					}
				}

				// Duration values are converted by TimeUtils.parseDuration before comparison with
				// the DURATION column.
				if (column.equals(MediaStore.Audio.AudioColumns.DURATION)) {
					value1 = String.valueOf(TimeUtils.parseDuration(value1));
					if (value2 != null && !value2.isEmpty()) {
						value2 = String.valueOf(TimeUtils.parseDuration(value2));
					}
				}

				selection += column + " ";

				String operator = condition.getOperator().sqlOperator;
				selection += operator + " ? ";

				// A two-part operator repeats the column, so a range rule on DURATION becomes e.g.
				// "duration >= ? AND duration <= ?", taking both values.
				if (condition.getOperator().secondSqlOperator != null) {
					selection += "AND " + column + " ";
					selection += condition.getOperator().secondSqlOperator + " ?";
				}

				// The operator's prefix and suffix wrap the value, e.g. "%" on both sides turns
				// "rock" into "%rock%" for a LIKE.
				String selectionArg = condition.getOperator().valuePrefix + value1 + condition.getOperator().valueSuffix;

				if (condition.getColumn().columnName.equals("AUDIO_TYPE")) {
					selectionArg = "1";
				}

				tempSelectionArgs.add(selectionArg);

				// A second argument is added only when the rule has a non-empty extra value.
				if ((value2 != null && !value2.isEmpty())) {
					selectionArg = condition.getOperator().valuePrefix + value2 + condition.getOperator().valueSuffix;
					tempSelectionArgs.add(selectionArg);
					new StringBuilder("add selectionArgs getValue2 is not null: ").append(condition.extra);
				}
			}
			new StringBuilder("SelectionArgs size: ").append(tempSelectionArgs.size());
			// Kept in the field that getSelectionArgs returns after this call.
			selectionArgs = new String[tempSelectionArgs.size()];
			selectionArgs = tempSelectionArgs.toArray(selectionArgs);
			new StringBuilder("Selection Args: ").append(Arrays.toString(selectionArgs));
		} else {
			// Default filter for the library, a genre, a plain playlist and smart playlists with
			// match type "none".
			selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		}
		return selection;
	}

	/**
	 * Redraws the row of an edited track if it is in the list; the lookup depends on Track.equals.
	 */
	final class TrackEditReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Track track = intent.getParcelableExtra("com.zaltevex.musicplayer.playback.MusicService.EDITED_TRACK");
			if (track != null) {
				new StringBuilder("trackEdited:").append(track.id);
				int index = adapter.tracks.indexOf(track);
				if (index != -1) {
					adapter.notifyItemChanged(index);
				}
			}
		}
	}

	/**
	 * Callbacks the host activity must provide; the listener is also handed to
	 * SectionedTrackAdapter in setupRecyclerView.
	 */
	public interface TrackListListener {
		void onTracksCleared();

		void setTracks(List<Track> tracks);

		void detachView();

		void playTracks(ArrayList<Track> tracks, int position);

		void enqueueTrack(Track track);

		void playNext(Track track);

		void editTrackInfo(Track track);

		void blacklistTrack(Track track);

		void playTrack(Track track);

		void attachView(PlaybackListener playbackListener);

		void onTrackAdded();
	}
}
