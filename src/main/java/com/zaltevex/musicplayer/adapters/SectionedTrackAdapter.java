/*
 * Binds a list of Track objects to RecyclerView rows. In list mode each row shows a small rounded
 * thumbnail. When grid mode and the landscape resource flag are both on, each row is a card whose
 * colors come from the album art palette. The public tracks list is the only data source for item
 * counts, binds and section names. Each bind reads currentTrack and playing to decide which row
 * shows the equalizer. A row tap passes a copy of the whole list and the tapped position to the
 * TrackListListener, while the options button and a long press open the same per-track menu.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.ColorUtils;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.dialogs.RingtoneSetter;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment.TrackListListener;
import com.zaltevex.musicplayer.glide.AlbumArt;
import com.zaltevex.musicplayer.glide.PaletteBitmap;
import com.zaltevex.musicplayer.glide.PaletteBitmapTranscoder;
import com.zaltevex.musicplayer.models.Track;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

/**
 * Implements ItemRemover through removeItem and the fast-scroll SectionedAdapter through
 * getSectionName.
 */
public final class SectionedTrackAdapter extends RecyclerView.Adapter<SectionedTrackAdapter.TrackViewHolder> implements
        ItemRemover, FastScrollRecyclerView.SectionedAdapter {

    /**
     * The activity supplies the Glide context, resources, string formatting and dialogs, and it is
     * also read by TrackComparator to reach the DAO session.
     */
    final BaseActivity activity;
    final BaseListFragment fragment;
    public final ArrayList<Track> tracks;
    /**
     * Only takes effect when both custom colors are non-zero; it then tints the options button
     * with titleColor.
     */
    public boolean tintEnabled = false;
    final TrackListListener listener;
    private final int thumbnailSize;
    private final int thumbnailCorner;
    /**
     * Set once in the constructor and never changed, so the layout and the art-loading path stay
     * fixed for the adapter's lifetime.
     */
    private boolean landscape = false;
    /**
     * Read only inside onBindViewHolder, so a change shows on a row only after that row is bound
     * again.
     */
    public Track currentTrack;
    public boolean playing = false;
    public int subtitleColor;
    public int titleColor;
    /**
     * Starts as the list layout and switches to the grid layout only when landscape is true.
     */
    private int layoutRes = R.layout.item_track;
    /**
     * Built once and reused for every bind; only the load source changes per row. It stays null
     * unless landscape is true.
     */
    private BitmapRequestBuilder<AlbumArt, PaletteBitmap> albumArtRequest;

    /**
     * primary becomes the subtitle color and secondary the title color; passing 0 for either keeps
     * the layout's own text colors. fragment may be null, which keeps the list layout.
     */
    public SectionedTrackAdapter(BaseActivity activity, TrackListListener listener, int primary, int secondary, final BaseListFragment fragment) {
        this.activity = activity;
        this.tracks = new ArrayList<Track>();
        this.listener = listener;
        this.subtitleColor = primary;
        this.titleColor = secondary;
        this.fragment = fragment;

        Resources res = activity.getResources();
        // Pixel sizes are read once here and reused by every list-mode bind for the crop and
        // corner transformations.
        thumbnailSize = res.getDimensionPixelSize(R.dimen.thumbnailSize);
        thumbnailCorner = res.getDimensionPixelSize(R.dimen.thumbnailRoundedCorner);

        // The grid layout needs both the grid setting and the landscape resource flag; with null
        // fragment the flag is never read.
        if (fragment != null && fragment.isGridEnabled()) {
            this.landscape = activity.getResources().getBoolean(R.bool.isLandScape);
        }

        if (landscape) {
            layoutRes = R.layout.item_track_grid;
            // The transcoder turns each decoded bitmap into a PaletteBitmap, so the bitmap and its
            // palette arrive together in one callback. DiskCacheStrategy.ALL caches both the
            // source and the transformed result.
            albumArtRequest = Glide.with(activity)
                    .from(AlbumArt.class)
                    .asBitmap()
                    .transcode(new PaletteBitmapTranscoder(activity, false), PaletteBitmap.class)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes,
                parent, false);
        return new TrackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder viewHolder, final int position) {

        final Track track = tracks.get(position);
        if (landscape) {
            if (albumArtRequest != null) {
                // dontAnimate is used because setResource sets the bitmap directly, with no
                // transition.
                albumArtRequest
                        .load(AlarmHelper.getAlbumArt(track))
                        .dontAnimate()
                        .into(new ImageViewTarget<PaletteBitmap>(viewHolder.icon) {
                            @Override
                            protected void setResource(PaletteBitmap resource) {
                                view.setImageBitmap(resource.bitmap);
                                // When no swatch is picked, the card and text keep whatever colors
                                // they already had, which on a recycled card may be the previous
                                // track's colors.
                                final Palette.Swatch swatch = ColorUtils.pickTextSwatch(resource.palette);
                                if (swatch != null) {
                                    View rootView = viewHolder.rootView;
                                    // Only a CardView root is recolored; the card background,
                                    // title, artist and options button tint all change together
                                    // from the same swatch.
                                    if (rootView instanceof CardView) {
                                        ((CardView) rootView).setCardBackgroundColor(swatch.getRgb());

                                        viewHolder.titleView.setTextColor(swatch.getTitleTextColor());
                                        viewHolder.artistView.setTextColor(swatch.getBodyTextColor());
                                        viewHolder.optionsButton.setColorFilter(swatch.getBodyTextColor(), PorterDuff.Mode.MULTIPLY);
                                    }
                                }
                            }
                        });
            } else {
                Glide.with(activity)
                        .load(AlarmHelper.getAlbumArt(track))
                        .placeholder(R.drawable.bg_default_album_art)
                        .centerCrop()
                        .crossFade()
                        .into(viewHolder.icon);
            }
        } else {
            // List mode crops the art to a thumbnailSize square and then rounds its corners by
            // thumbnailCorner with zero margin. IMMEDIATE priority puts these small thumbnails
            // ahead of other pending loads.
            Glide.with(activity)
                    .load(AlarmHelper.getAlbumArt(track))
                    .placeholder(R.drawable.ic_music_box_grey600_48dp)
                    .bitmapTransform(
                            new jp.wasabeef.glide.transformations.CropTransformation(Glide.get(activity).getBitmapPool(), thumbnailSize, thumbnailSize),
                            new jp.wasabeef.glide.transformations.RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), thumbnailCorner, 0)
                    )
                    .crossFade()
                    .priority(com.bumptech.glide.Priority.IMMEDIATE)
                    .into(viewHolder.icon);
        }

        viewHolder.titleView.setText(track.title);
        viewHolder.artistView.setText(track.artist);

        // These colors and the palette callback both write the title, artist and options button,
        // so whichever runs last decides the visible colors.
        if (subtitleColor != 0 && titleColor != 0) {
            viewHolder.titleView.setTextColor(titleColor);
            viewHolder.artistView.setTextColor(subtitleColor);
            if (tintEnabled) {
                viewHolder.optionsButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is copied so that later removals from this adapter cannot change what
                // the listener received. The position is read at click time rather than bind time
                // because rows may have shifted since the bind.
                listener.playTracks(new ArrayList<>(tracks), viewHolder.getAdapterPosition());
            }
        });

        // The track used by every menu action is the one captured at bind time, while blacklist
        // and delete read the adapter position only when the action runs.
        viewHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item_track, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.actionPlay:
                                viewHolder.getAdapterPosition();
                                listener.playTrack(track);
                                break;
                            case R.id.actionPlayNext:
                                listener.playNext(track);
                                break;
                            case R.id.actionAddToQueue:
                                listener.enqueueTrack(track);
                                break;
                            case R.id.actionAddToPlaylist:
                                // The tapped view is passed on as the anchor for the playlist
                                // menu.
                                PlaylistManager.showAddToPlaylistMenu(activity, new Track[]{track}, v);
                                break;
                            case R.id.actionAddToBlacklist:
                                // Blacklisting waits for confirmation; cancel only dismisses the
                                // dialog, and the track stays in the list.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(activity.getString(R.string.addBlacklistConfirmation, track.title));
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.blacklistTrack(track);
                                        // If the holder is no longer bound, getAdapterPosition
                                        // returns -1, so removeItem falls back to a full refresh
                                        // instead of removing a row.
                                        removeItem(viewHolder.getAdapterPosition());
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
                                AlarmHelper.shareTracks(
                                        activity,
                                        activity.getString(R.string.shareTrack, track.title),
                                        new Track[]{track});
                                break;
                            case R.id.actionDelete:
                                // The position is wrapped in an array alongside the track, and
                                // this adapter is passed as the ItemRemover together with the
                                // fragment, which may be null.
                                AlarmHelper.deleteTracks(activity, new Track[]{track}, new int[]{viewHolder.getAdapterPosition()}, SectionedTrackAdapter.this, fragment);
                                break;
                            case R.id.actionSetAsRingtone:
                                RingtoneSetter.setRingtone(activity, track);
                                break;
                            case R.id.actionEditTrackInfo:
                                listener.editTrackInfo(track);
                                break;
                        }
                        // Every menu item, including an id not listed here, is reported as
                        // handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // This handler duplicates the options-button menu. Returning true consumes the long press,
        // so the row's click listener does not also fire and start playback.
        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item_track, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.actionPlay:
                                viewHolder.getAdapterPosition();
                                listener.playTrack(track);
                                break;
                            case R.id.actionPlayNext:
                                listener.playNext(track);
                                break;
                            case R.id.actionAddToQueue:
                                listener.enqueueTrack(track);
                                break;
                            case R.id.actionAddToPlaylist:
                                PlaylistManager.showAddToPlaylistMenu(activity, new Track[]{track}, v);
                                break;
                            case R.id.actionAddToBlacklist:
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(activity.getString(R.string.addBlacklistConfirmation, track.title));
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.blacklistTrack(track);
                                        removeItem(viewHolder.getAdapterPosition());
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
                                AlarmHelper.shareTracks(
                                        activity,
                                        activity.getString(R.string.shareTrack, track.title),
                                        new Track[]{track});
                                break;
                            case R.id.actionDelete:
                                AlarmHelper.deleteTracks(activity, new Track[]{track}, new int[]{viewHolder.getAdapterPosition()}, SectionedTrackAdapter.this, fragment);
                                break;
                            case R.id.actionSetAsRingtone:
                                RingtoneSetter.setRingtone(activity, track);
                                break;
                            case R.id.actionEditTrackInfo:
                                listener.editTrackInfo(track);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });

        // Only the row whose track equals currentTrack shows the equalizer, and its state follows
        // the playing flag. Every other row hides it, because a recycled holder may still show it
        // from an earlier track.
        if (currentTrack != null && currentTrack.equals(track)) {
            viewHolder.equalizerView.setVisibility(View.VISIBLE);
            if (playing) {
                viewHolder.equalizerView.animateBars();
            } else {
                viewHolder.equalizerView.stopBars();
            }
        } else {
            viewHolder.equalizerView.setVisibility(View.GONE);
            viewHolder.equalizerView.stopBars();
        }
    }

    @Override
    public String getSectionName(int position) {
        // Example: a title of "abbey road" gives the bubble "a". The first character keeps its
        // case, and a null track or an empty title gives an empty bubble.
        final Track track = tracks.get(position);
        if (track != null && track.title.length() > 0) {
            return track.title.substring(0, 1);
        }
        return "";
    }

    @Override
    public void removeItem(int position) {
        // Only an index within the list removes an entry and notifies a single-row removal.
        if (position >= 0 && position < tracks.size()) {
            tracks.remove(position);
            notifyItemRemoved(position);
        } else {
            // Position is out of range; refresh the whole list instead
            notifyDataSetChanged();
        }
    }

    /**
     * Both the list and grid layouts must provide all six ids, because onBindViewHolder uses each
     * view without a null check.
     */
    public final class TrackViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView icon;
        public final TextView titleView;
        public final TextView artistView;
        public final ImageButton optionsButton;
        public final EqualizerView equalizerView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.trackIcon);
            titleView = (TextView) itemView.findViewById(R.id.trackTitle);
            artistView = (TextView) itemView.findViewById(R.id.trackArtist);
            optionsButton = (ImageButton) itemView.findViewById(R.id.optionsBtn);
            equalizerView = (EqualizerView) itemView.findViewById(R.id.equalizerView);
        }
    }
}
