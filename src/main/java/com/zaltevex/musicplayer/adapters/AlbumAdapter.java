/*
 * Shows a list of albums as cards with Glide-loaded art, name and artist, and turns user actions
 * on each card into calls on the listener or helper classes. Tapping a card passes the album to
 * the listener. Tapping or long-pressing the options button opens the same popup menu, whose
 * entries queue, add to a playlist, blacklist, share or delete the album. The caller fills the
 * public albums list; clearAlbums and removeItem change it and notify the view, and the adapter
 * itself is handed to the delete helper as its ItemRemover. getSectionName supplies each album's
 * first letter for the fast-scroll bubble.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.fragments.AlbumFragment.AlbumListener;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.models.Album;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public final class AlbumAdapter extends RecyclerView.Adapter implements ItemRemover, FastScrollRecyclerView.SectionedAdapter {
    /**
     * Every callback reads this list; code that changes it directly must then call a notify
     * method, or the view shows stale rows.
     */
    public final ArrayList<Album> albums;

    /**
     * Receives album selections, queue requests and blacklist requests from the row listeners.
     */
    final AlbumListener listener;
    final BaseActivity activity;
    /**
     * Not used by the adapter itself; it is only passed on to the delete helper.
     */
    final BaseListFragment fragment;
    /**
     * Fixed in the constructor, so every holder inflates the same layout and viewType is ignored.
     */
    private final int layoutRes;

    public AlbumAdapter(BaseActivity activity, AlbumListener listener, boolean isSearchLayout, BaseListFragment baseListFragment) {
        this.activity = activity;
        this.albums = new ArrayList<>();
        this.listener = listener;
        this.layoutRes = isSearchLayout ? R.layout.item_album_search : R.layout.item_album;
        fragment = baseListFragment;
    }

    @Override
    public final int getItemCount() {
        return this.albums.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        // album is the item at bind time, while positions for actions are read from the holder
        // only when a menu item is clicked.
        final Album album = this.albums.get(position);
        // with(activity) ties the load to the activity's lifecycle; the default art shows until
        // the image arrives, which then fills the view cropped and fades in.
        Glide.with(this.activity).load(album.artPath).placeholder(R.drawable.bg_default_album_art).centerCrop().crossFade().into(viewHolder.albumArt);
        viewHolder.albumName.setText(album.name);
        viewHolder.albumArtist.setText(album.artist);
        // Listeners are replaced on every bind, so a recycled holder never acts on its previous
        // album.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                listener.onAlbumSelected(album);
            }
        });
        viewHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item_album, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public final boolean onMenuItemClick(MenuItem item) {
                        // Built per click, so the position reflects any rows removed since bind;
                        // it can be -1 (NO_POSITION) if this row is being removed.
                        Long[] ids = new Long[]{album.id};
                        int[] adapterPositions = new int[]{viewHolder.getAdapterPosition()};
                        // Every action passes type value 2; the queueItems flags are (false, true)
                        // for Play, (true, false) for Play next and (false, false) for Add to
                        // queue.
                        switch (item.getItemId()) {
                            case R.id.actionPlay:
                                listener.queueItems(ids, 2, false, true);
                                break;
                            case R.id.actionPlayNext:
                                listener.queueItems(ids, 2, true, false);
                                break;
                            case R.id.actionAddToQueue:
                                listener.queueItems(ids, 2, false, false);
                                break;
                            case R.id.actionAddToPlaylist:
                                PlaylistManager.addItemsToPlaylistAsync(activity, ids, 2, viewHolder.optionsButton);
                                break;
                            case R.id.actionAddToBlacklist:
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                                // The album name is formatted into the confirmation string.
                                builder.setMessage(activity.getString(R.string.addBlacklistConfirmation, new Object[]{album.name}));
                                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        listener.blacklistAlbum(album);
                                        // The position is read again when OK is pressed, since
                                        // rows may have moved while the dialog was open; a -1 here
                                        // reaches removeItem's full refresh.
                                        removeItem(viewHolder.getAdapterPosition());
                                    }
                                };
                                builder.setPositiveButton(android.R.string.ok, confirmListener);
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;

                            case R.id.actionShare:
                                AlarmHelper.shareItems(activity, album.name, ids, 2);
                                break;
                            case R.id.actionDelete:
                                // Delete gets the position captured at click time, this adapter as
                                // remover and the owning fragment.
                                AlarmHelper.deleteItems(activity, ids, adapterPositions, album.name, AlbumAdapter.this, 2, fragment);
                                break;
                        }
                        // True marks the click handled for every menu item, including ids no case
                        // matches.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // The long-press handler repeats the tap handler's menu code exactly, so any change to one
        // must be copied to the other.
        viewHolder.optionsButton.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item_album, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public final boolean onMenuItemClick(MenuItem item) {
                        Long[] ids = new Long[]{album.id};
                        int[] adapterPositions = new int[]{viewHolder.getAdapterPosition()};
                        switch (item.getItemId()) {
                            case R.id.actionPlay:
                                listener.queueItems(ids, 2, false, true);
                                break;
                            case R.id.actionPlayNext:
                                listener.queueItems(ids, 2, true, false);
                                break;
                            case R.id.actionAddToQueue:
                                listener.queueItems(ids, 2, false, false);
                                break;
                            case R.id.actionAddToPlaylist:
                                PlaylistManager.addItemsToPlaylistAsync(activity, ids, 2, viewHolder.optionsButton);
                                break;
                            case R.id.actionAddToBlacklist:
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                                builder.setMessage(activity.getString(R.string.addBlacklistConfirmation, new Object[]{album.name}));
                                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        listener.blacklistAlbum(album);
                                        removeItem(viewHolder.getAdapterPosition());
                                    }
                                };
                                builder.setPositiveButton(android.R.string.ok, confirmListener);
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;

                            case R.id.actionShare:
                                AlarmHelper.shareItems(activity, album.name, ids, 2);
                                break;
                            case R.id.actionDelete:
                                AlarmHelper.deleteItems(activity, ids, adapterPositions, album.name, AlbumAdapter.this, 2, fragment);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                // Returning true consumes the long press, so the button's click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Removes every album and redraws the whole list.
     */
    public final void clearAlbums() {
        this.albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public final String getSectionName(int position) {
        Album album = this.albums.get(position);
        // get throws for an out-of-range position; an empty name gives "", and e.g. "Blue" gives
        // "B".
        return (album == null || album.name.length() <= 0) ? "" : album.name.substring(0, 1);
    }

    @Override
    public final void removeItem(int position) {
        // A position at or past the end removes nothing and falls through to notifyDataSetChanged().
        if (position >= 0 && position < this.albums.size()) {
            // In-range removal notifies only that row, so it animates out; e.g. with three albums,
            // removeItem(1) drops the middle one and the last shifts to position 1.
            this.albums.remove(position);
            notifyItemRemoved(position);
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * The inflated root is cast straight to CardView, so both album layouts must have a CardView
     * root.
     */
    public final class AlbumViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView albumArt;
        public final TextView albumName;
        public final TextView albumArtist;
        public final ImageButton optionsButton;

        public AlbumViewHolder(View view) {
            super(view);
            this.card = (CardView) view;
            // Child views are looked up once per holder and reused on every bind.
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.albumName = (TextView) view.findViewById(R.id.albumName);
            this.albumArtist = (TextView) view.findViewById(R.id.albumArtist);
            this.optionsButton = (ImageButton) view.findViewById(R.id.optionsBtn);
        }
    }
}
