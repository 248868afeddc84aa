/*
 * Shows a fragment's tracks with album art, a popup menu for each track, and drag and swipe
 * support, and passes most user actions to a TracksFragment.TrackListListener. The constructor
 * chooses the row layout and the thumbnail style once, using the grid layout only when the
 * fragment reports grid mode and the isLandScape resource is true. Dragging moves a track in the
 * list, saves the swap through PlaylistManager for playlistId, and sets fragment flags so the new
 * order is not reloaded over. A swipe or the Delete menu item passes the track and its position to
 * AlarmHelper.deleteTracks along with this adapter as ItemRemover. setCurrentTrack and setPlaying
 * drive the equalizer indicator on the current row.
 */
package com.zaltevex.musicplayer.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.dialogs.RingtoneSetter;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.models.Track;
import com.elvodex.adapter.SwipeDragAdapter;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public final class TrackAdapter extends SwipeDragAdapter<Track, RecyclerView.ViewHolder> implements ItemRemover {

    final Activity activity;
    final TracksFragment.TrackListListener listener;
    private final BaseListFragment dataSource;
    private final int thumbnailSize;
    private final int cornerRadius;
    private int titleColor;
    private int artistColor;
    /**
     * Playlist whose stored order is rewritten when rows are dragged.
     */
    private final long playlistId;
    private Track currentTrack;
    private boolean playing = false;
    /**
     * True only in grid mode on a landscape configuration, and it selects both the layout and the
     * image pipeline.
     */
    private boolean landscape = false;
    private int layoutResId = R.layout.item_track;

    public TrackAdapter(Activity activity, TracksFragment.TrackListListener listener, int artistColor, int titleColor, BaseListFragment fragment, RecyclerView recyclerView, long playlistId) {
        super(new ArrayList<Track>(), recyclerView);
        this.activity = activity;
        // The list starts empty, and rows are added through addTrack.
        items = new ArrayList<>();
        this.listener = listener;
        this.artistColor = artistColor;
        this.titleColor = titleColor;
        this.playlistId = playlistId;
        this.dataSource = fragment;
        Resources resources = this.activity.getResources();
        thumbnailSize = resources.getDimensionPixelSize(R.dimen.thumbnailSize);
        cornerRadius = resources.getDimensionPixelSize(R.dimen.thumbnailRoundedCorner);
        // A null fragment, or one with the grid off, keeps landscape false and the list layout.
        if (fragment != null && fragment.isGridEnabled()) {
            landscape = this.activity.getResources().getBoolean(R.bool.isLandScape);
        }
        if (landscape) layoutResId = R.layout.item_track_grid;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // viewType is ignored because every row uses the single layout chosen in the constructor.
        return inflateViewHolder(parent, 0);
    }

    public RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        final TrackViewHolder holder = (TrackViewHolder) recyclerHolder;
        final Track track = items.get(position);
        // The grid layout centre-crops the art with a large default placeholder. The list layout
        // crops to a thumbnailSize square, rounds the corners by cornerRadius with no margin, and
        // loads at immediate priority.
        if (landscape) {
            Glide.with(activity)
                    .load(AlarmHelper.getAlbumArt(track))
                    .placeholder(R.drawable.bg_default_album_art)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbnailView);
        } else {
            Glide.with(activity)
                    .load(AlarmHelper.getAlbumArt(track))
                    .placeholder(R.drawable.ic_music_box_grey600_48dp)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                            new jp.wasabeef.glide.transformations.CropTransformation(Glide.get(activity).getBitmapPool(), thumbnailSize, thumbnailSize),
                            new jp.wasabeef.glide.transformations.RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), cornerRadius, 0)
                    })
                    .crossFade()
                    .priority(com.bumptech.glide.Priority.IMMEDIATE)
                    .into(holder.thumbnailView);
        }
        holder.titleView.setText(track.title);
        holder.artistView.setText(track.artist);
        // A colour of 0 on either value means the layout's own colours are kept, and custom
        // colours apply only when both are non-zero.
        if (artistColor != 0 && titleColor != 0) {
            holder.titleView.setTextColor(titleColor);
            holder.artistView.setTextColor(artistColor);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the listener a snapshot of the list and the row's position at click time,
                // not the position captured at bind time.
                listener.playTracks(new ArrayList<>(items), holder.getAdapterPosition());
            }
        });

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                popup.getMenuInflater().inflate(R.menu.menu_item_track, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {
                            case R.id.actionPlay:
                                holder.getAdapterPosition();
                                listener.playTrack(track);
                                break;
                            case R.id.actionPlayNext:
                                listener.playNext(track);
                                break;
                            case R.id.actionAddToQueue:
                                listener.enqueueTrack(track);
                                break;
                            case R.id.actionAddToPlaylist:
                                // The options button is passed as the anchor for the playlist
                                // menu.
                                PlaylistManager.showAddToPlaylistMenu(activity, new Track[]{track}, view);
                                break;
                            case R.id.actionAddToBlacklist:
                                // Blacklisting asks for confirmation first. OK blacklists the
                                // track and drops its row, and Cancel only closes the dialog.
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                                builder.setMessage(activity.getString(R.string.addBlacklistConfirmation, track.title));
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.blacklistTrack(track);
                                        removeItem(holder.getAdapterPosition());
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;
                            case R.id.actionShare:
                                // Share text is built from the track title and covers just this
                                // one track.
                                AlarmHelper.shareTracks(activity, activity.getString(R.string.shareTrack, track.title), new Track[]{track});
                                break;
                            case R.id.actionDelete:
                                // The menu's Delete shares the swipe-dismiss path.
                                deleteTrack(holder, track);
                                break;
                            case R.id.actionSetAsRingtone:
                                RingtoneSetter.setRingtone(activity, track);
                                break;
                            case R.id.actionEditTrackInfo:
                                listener.editTrackInfo(track);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.getAdapterPosition();
                // A long press on a row starts dragging that holder.
                startDrag(holder);
                return true;
            }
        });
        // The equalizer shows only on the current track's row and animates only while playing.
        // Other rows hide it and stop it, because recycled views may still be animating.
        if (currentTrack != null && currentTrack.equals(track)) {
            holder.equalizerView.setVisibility(View.VISIBLE);
            if (playing) holder.equalizerView.animateBars();
            else holder.equalizerView.stopBars();
        } else {
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
        }
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        TrackViewHolder holder = (TrackViewHolder) viewHolder;
        TrackViewHolder targetHolder = (TrackViewHolder) target;
        // The fragment's flags are set before the order changes: the next reload is skipped and
        // reloads are disabled.
        if (dataSource != null) {
            dataSource.skipNextReload = true;
            dataSource.reloadEnabled = false;
        }
        // Moves the item in place. With [A,B,C], holder 0 and target 2: remove(0) gives A and
        // [B,C], and add(2, A) gives [B,C,A].
        items.add(targetHolder.getAdapterPosition(), items.remove(holder.getAdapterPosition()));
        // The persisted swap uses the tracks now found at the holder's and the target's positions.
        PlaylistManager.swapTrackOrder(activity, playlistId, items.get(holder.getAdapterPosition()), items.get(targetHolder.getAdapterPosition()));
    }

    void deleteTrack(TrackViewHolder holder, final Track track) {
        // A single-element position array that matches the single-track array, for the bulk
        // deletion helper.
        int[] positions = {holder.getAdapterPosition()};
        // This adapter is passed in its ItemRemover role, and the fragment is passed as the data
        // source.
        AlarmHelper.deleteTracks(activity, new Track[]{track}, positions, this, dataSource);
    }

    public void addTrack(Track track) {
        items.add(track);
        // Only the appended row is announced; for example, after the third track is added,
        // position 2 is inserted.
        notifyItemInserted(items.size() - 1);
    }

    public void setPlaying(boolean playing) {
        // Only the current track's row shows the playing state, so only that row is redrawn.
        this.playing = playing;
        if (currentTrack != null) {
            notifyItemChanged(items.indexOf(currentTrack));
        }
    }

    public void setCurrentTrack(Track track) {
        // The old row is redrawn too, so its equalizer is hidden when the current track changes.
        final Track oldTrack = currentTrack;
        this.currentTrack = track;
        notifyItemChanged(items.indexOf(currentTrack));
        if (oldTrack != null) notifyItemChanged(items.indexOf(oldTrack));
    }

    public List<Track> getTracks() {
        // Returns the adapter's live list, so changes made through it skip the adapter's change
        // notifications.
        return items;
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        // A swipe deletes the track through the same path as the Delete menu item.
        TrackViewHolder holder = (TrackViewHolder) viewHolder;
        Track track = items.get(holder.getAdapterPosition());
        deleteTrack(holder, track);
    }

    public void clearTracks() {
        items.clear();
        // A full refresh, since every row is gone.
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // An out-of-range position, such as -1 from an unbound holder, falls back to a full
        // refresh instead of throwing.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Only looks up the row's views; every listener is attached per track in onBindViewHolder.
     */
    public final class TrackViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView thumbnailView;
        public final TextView titleView;
        public final TextView artistView;
        public final ImageButton optionsButton;
        public final EqualizerView equalizerView;
        public TrackViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnailView = (ImageView) itemView.findViewById(R.id.trackIcon);
            titleView = (TextView) itemView.findViewById(R.id.trackTitle);
            artistView = (TextView) itemView.findViewById(R.id.trackArtist);
            optionsButton = (ImageButton) itemView.findViewById(R.id.optionsBtn);
            equalizerView = (EqualizerView) itemView.findViewById(R.id.equalizerView);
        }
    }
}
