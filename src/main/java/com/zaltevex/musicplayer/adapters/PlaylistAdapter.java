/*
 * Shows a list of playlists in a RecyclerView and turns row taps and options-menu picks into
 * actions on them. Rows come from the public playlists list, which callers grow with addPlaylist
 * and empty with clearPlaylists. Each bind wires fresh click handlers that capture that row's
 * Playlist. A playlist id below -1 selects the smart menu, which hands most actions to
 * TracksFragment.enqueue, while regular playlists go through the PlaylistListener, PlaylistManager
 * and AlarmHelper. Delete dialogs are given this adapter and the row position, and getSectionName
 * supplies the fast-scroll bubble text.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.activities.SmartPlaylistActivity;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.fragments.PlaylistFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.dialogs.DeleteConfirmListener;
import com.zaltevex.musicplayer.dialogs.DeletePlaylistsListener;
import com.zaltevex.musicplayer.dialogs.DismissDialogListener;
import com.zaltevex.musicplayer.dialogs.RenamePlaylistListener;
import com.zaltevex.musicplayer.dialogs.RenamePlaylistWatcher;
import com.zaltevex.musicplayer.models.Playlist;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Implements ItemRemover so delete dialogs can be handed this adapter to take rows out.
 */
public final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> implements ItemRemover, FastScrollRecyclerView.SectionedAdapter {
    final BaseActivity activity;
    /**
     * Backing rows in display order. The list is public and mutable, so any outside change must be
     * followed by a notify call, or the view falls out of step with it.
     */
    public final ArrayList<Playlist> playlists;
    /**
     * Receives row taps and the queueing actions of regular playlists.
     */
    final PlaylistFragment.PlaylistListener listener;
    /**
     * Cached once for the plural formatting done in every bind.
     */
    private final Resources resources;
    /**
     * Passed only to the regular-playlist delete listener; the smart delete path does not receive
     * it.
     */
    final BaseListFragment fragment;

    public PlaylistAdapter(BaseActivity baseActivity, PlaylistFragment.PlaylistListener playlistListener, BaseListFragment baseListFragment) {
        activity = baseActivity;
        playlists = new ArrayList<>();
        listener = playlistListener;
        resources = baseActivity.getResources();
        fragment = baseListFragment;
    }

    @Override
    public final int getItemCount() { return playlists.size(); }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false)); }

    @Override
    public final void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The position is used only here. The click handlers capture the Playlist object, not the
        // index, so a later shift in rows does not change which playlist they act on.
        final Playlist playlist = playlists.get(position);
        viewHolder.nameView.setText(playlist.name);
        // Picks the plural form by trackCount and formats the count into it; for example, 1
        // chooses the singular form and 12 the plural one.
        viewHolder.trackCountView.setText(resources.getQuantityString(R.plurals.trackCount, playlist.trackCount, Integer.valueOf(playlist.trackCount)));
        // Handlers are replaced on each bind because holders are recycled, and an old handler
        // would still point at the previous row's playlist.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) { listener.onPlaylistSelected(playlist); }
        });
        viewHolder.optionsButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // The menu is built fresh on every tap and anchored to the options button.
                PopupMenu popupMenu = new PopupMenu(activity, viewHolder.optionsButton);
                // Ids below -1 mark smart playlists
                popupMenu.getMenuInflater().inflate(playlist.id < -1L ? R.menu.menu_item_smart_playlist : R.menu.menu_item_playlist, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public final boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        // Smart and regular playlists share play, queue, share and delete actions.
                        // Only smart ones offer Edit, and only regular ones offer Rename. Every
                        // regular action passes type code 6 with a one-element id array.
                        if (playlist.id < -1L) {
                            switch (itemId) {
                                case R.id.actionPlay:
                                    // Smart playlists pass an action index with the button as
                                    // anchor: 0 play, 1 play next, 2 add to queue, 3 add to
                                    // playlist, 4 share.
                                    TracksFragment.enqueue(activity, playlist, 0, viewHolder.optionsButton);
                                    break;
                                case R.id.actionPlayNext:
                                    TracksFragment.enqueue(activity, playlist, 1, viewHolder.optionsButton);
                                    break;
                                case R.id.actionAddToQueue:
                                    TracksFragment.enqueue(activity, playlist, 2, viewHolder.optionsButton);
                                    break;
                                case R.id.actionAddToPlaylist:
                                    TracksFragment.enqueue(activity, playlist, 3, viewHolder.optionsButton);
                                    break;
                                case R.id.actionShare:
                                    TracksFragment.enqueue(activity, playlist, 4, viewHolder.optionsButton);
                                    break;
                                case R.id.actionDelete: {
                                    Playlist[] deletePlaylists = {playlist};
                                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(activity);
                                    deleteBuilder.setMessage(activity.getString(R.string.deleteConfirmationPlaylistMsg, deletePlaylists[0].name));
                                    // The playlist and its row position are wrapped in one-element
                                    // arrays for the confirm listener. Smart deletion goes through
                                    // DeleteConfirmListener and gets no library fragment.
                                    deleteBuilder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(activity, deletePlaylists, new int[]{viewHolder.getAdapterPosition()}, PlaylistAdapter.this));
                                    deleteBuilder.setNegativeButton(android.R.string.cancel, new DismissDialogListener());
                                    deleteBuilder.show();
                                    break;
                                }
                                case R.id.actionEdit:
                                    // Edit opens the smart playlist editor keyed by the playlist's
                                    // parentId under the SmartPlaylistID extra, not by its own id.
                                    Intent intent = new Intent(activity, SmartPlaylistActivity.class);
                                    intent.putExtra("SmartPlaylistID", playlist.parentId);
                                    activity.startActivity(intent);
                                    // Must follow startActivity to replace the default transition
                                    // with a slide.
                                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (itemId)
                            {
                                default:
                                    break;

                                case R.id.actionPlay:
                                    // Play passes false then true as the two flags, Play next
                                    // passes true then false, and Add to queue passes both false;
                                    // the flag pair is the only difference between these three
                                    // calls.
                                    Long playIds[] = {
                                            playlist.id
                                    };
                                    listener.queueItems(playIds, 6, false, true);
                                    break;

                                case R.id.actionPlayNext:
                                    Long playNextIds[] = {
                                            playlist.id
                                    };
                                    listener.queueItems(playNextIds, 6, true, false);
                                    break;

                                case R.id.actionAddToQueue:
                                    Long queueIds[] = {
                                            playlist.id
                                    };
                                    listener.queueItems(queueIds, 6, false, false);
                                    break;

                                case R.id.actionAddToPlaylist:
                                    Long playlistIds[] = {
                                            playlist.id
                                    };
                                    // Adding to another playlist and sharing bypass the listener
                                    // and go straight to PlaylistManager and AlarmHelper with the
                                    // same single id and type code.
                                    PlaylistManager.addItemsToPlaylistAsync(activity, playlistIds, 6, viewHolder.optionsButton);
                                    break;

                                case R.id.actionShare:
                                    AlarmHelper.shareItems(activity, playlist.name, new Long[]{
                                            Long.valueOf(playlist.id)
                                    }, 6);
                                    break;

                                case R.id.actionDelete: {
                                    Playlist deletePlaylists[] = {
                                            playlist
                                    };
                                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(activity);
                                    deleteBuilder.setMessage(activity.getString(R.string.deleteConfirmationPlaylistMsg, deletePlaylists[0].name));
                                    // Unlike the smart path, this listener also gets the library
                                    // fragment. getAdapterPosition is read when the menu item is
                                    // clicked, so it reflects the row's current place, or -1 if
                                    // the row is no longer bound, which removeItem would treat as
                                    // out of range.
                                    deleteBuilder.setPositiveButton(android.R.string.ok, new DeletePlaylistsListener(activity, deletePlaylists, new int[]{
                                            viewHolder.getAdapterPosition()
                                    }, PlaylistAdapter.this, fragment));
                                    deleteBuilder.setNegativeButton(android.R.string.cancel, new DismissDialogListener());
                                    deleteBuilder.show();
                                    break;
                                }

                                case R.id.actionRename: {
                                    AlertDialog.Builder renameBuilder = new AlertDialog.Builder(activity);
                                    renameBuilder.setTitle(activity.getString(R.string.renamePlaylistTo, playlist.name));
                                    View editTextLayout = activity.getLayoutInflater().inflate(R.layout.edittext, null, false);
                                    EditText editText = (EditText) editTextLayout.findViewById(R.id.editText);
                                    // Prefilled with the current name and fully selected, so
                                    // typing replaces it.
                                    editText.setText(playlist.name);
                                    editText.selectAll();
                                    renameBuilder.setView(editTextLayout);
                                    renameBuilder.setNegativeButton(activity.getString(R.string.cancel), new DismissDialogListener());
                                    renameBuilder.setPositiveButton(activity.getString(R.string.save), new RenamePlaylistListener(editText, activity, playlist));
                                    // The watcher and button change must come after show(), since
                                    // an AlertDialog has no buttons until it is shown and
                                    // getButton returns null before then.
                                    AlertDialog renameDialog = renameBuilder.show();
                                    // The watcher gets a new Playlist built from zeros and null
                                    // rather than the one being renamed, along with the shown
                                    // dialog.
                                    Playlist renamedPlaylist = new Playlist(0L, null, 0L, 0);
                                    editText.addTextChangedListener(new RenamePlaylistWatcher(renamedPlaylist, renameDialog, activity));
                                    // Enabled explicitly once the watcher is attached, so Save
                                    // starts out usable with the unchanged name.
                                    renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                    break;
                                }
                            }
                        }
                        // Every item, including ids not matched above, is reported as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // Recycled holders keep earlier visibility, so the regular branch sets both views visible
        // again after a smart row may have hidden the count.
        if (playlist.id < -1L) {
            viewHolder.trackCountView.setVisibility(View.GONE);
            viewHolder.iconView.setImageResource(R.drawable.ic_playlist_play_white_48dp);
        } else {
            viewHolder.optionsButton.setVisibility(View.VISIBLE);
            viewHolder.trackCountView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.ic_queue_music_white_48dp);
        }
    }

    /**
     * Appends and announces only the new last index; with two rows before the call, position 2 is
     * reported as inserted.
     */
    public final void addPlaylist(Playlist playlist) {
        playlists.add(playlist);
        notifyItemInserted(playlists.size()-1);
    }

    public final void clearPlaylists() {
        // Clearing uses a full refresh, since every position goes at once.
        playlists.clear();
        notifyDataSetChanged();
    }

    @Override
    public final String getSectionName(int i) {
        String sectionName;
        int position = i;
        // The fast-scroll bubble shows the first character of the name, such as R for Rock, or an
        // empty string for an empty name.
        Playlist playlist = playlists.get(position);
        if (playlist != null && playlist.name.length() > 0) {
            sectionName = playlist.name.substring(0, 1);
        } else {
            sectionName = "";
        }
        return sectionName;
    }

    @Override
    public final void removeItem(int position) {
        // Out-of-range positions, such as -1 from a row no longer bound, remove nothing and just
        // rebind the whole list.
        if (position >= 0 && position < playlists.size()) {
            playlists.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }


    /**
     * Looks up the row's child views once, so each bind only sets their content.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView trackCountView;
        public final ImageButton optionsButton;
        /**
         * Holds the same view as the inherited itemView field, which it hides by name.
         */
        public final View itemView;
        public final ImageView iconView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.playlistName);
            trackCountView = (TextView) view.findViewById(R.id.playlistTracks);
            optionsButton = (ImageButton) view.findViewById(R.id.optionsBtn);
            iconView = (ImageView) view.findViewById(R.id.playlistIcon);
        }
    }

}
