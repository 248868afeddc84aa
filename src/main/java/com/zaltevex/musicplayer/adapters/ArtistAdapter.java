/*
 * Shows artists as rows whose image Glide loads together with a colour palette, which then tints
 * each row's text panel, texts and options icon. Every bind first resets a row to default colours
 * read from the first bound row, so a recycled row never keeps another artist's tint, and the
 * Glide target overwrites them once the image arrives. Tapping the row passes the artist to the
 * listener; the options menu queues, adds to a playlist, shares or deletes the artist. The public
 * artists list, removeItem and getSectionName work as in AlbumAdapter.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.zaltevex.musicplayer.dialogs.ThemeUtils;
import com.zaltevex.musicplayer.fragments.ArtistFragment.ArtistListener;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.glide.ArtworkKey;
import com.zaltevex.musicplayer.glide.PaletteBitmap;
import com.zaltevex.musicplayer.glide.PaletteBitmapTranscoder;
import com.zaltevex.musicplayer.models.Artist;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public final class ArtistAdapter extends RecyclerView.Adapter implements ItemRemover, FastScrollRecyclerView.SectionedAdapter {
    /**
     * The caller fills this list; a direct change needs a notify call to reach the view.
     */
    public final ArrayList<Artist> artists;

    final BaseActivity activity;
    final ArtistListener listener;
    final BaseListFragment fragment;
    /**
     * Used for the plural count strings in each bind.
     */
    private final Resources resources;
    /**
     * Configured once in the constructor and reused for every row; each bind only supplies the key
     * and the target.
     */
    private final com.bumptech.glide.BitmapRequestBuilder<ArtworkKey, PaletteBitmap> glideRequest;
    private final int layoutRes;
    /**
     * Default colours, read on the first bind; a null titleColors marks that they have not been
     * read yet.
     */
    private ColorStateList subtitleColors;
    private ColorStateList titleColors;
    private int backgroundColor;


    /**
     * isSearchLayout selects the search item layout.
     */
    public ArtistAdapter(BaseActivity activity, ArtistListener listener, boolean isSearchLayout, BaseListFragment baseListFragment) {
        this.activity = activity;
        this.artists = new ArrayList<>();
        this.listener = listener;
        this.resources = activity.getResources();
        this.layoutRes = isSearchLayout ? R.layout.item_artist_search : R.layout.item_artist;
        // transcode pairs each loaded bitmap with its palette, and DiskCacheStrategy.ALL caches
        // both the source image and the resized result.
        this.glideRequest = Glide.with(activity).from(ArtworkKey.class).asBitmap().transcode(new PaletteBitmapTranscoder(activity, false), PaletteBitmap.class).fitCenter().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        fragment = baseListFragment;
    }

    @Override
    public final int getItemCount() {
        return this.artists.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        return new ArtistViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArtistViewHolder viewHolder = (ArtistViewHolder) holder;
        // Remember the default colours so recycled views can be reset before the palette loads
        if (this.titleColors == null) {
            // The background default comes from the theme's softBackground attribute, while the
            // text defaults come from the layout as first inflated.
            this.backgroundColor = ThemeUtils.getThemeColor(this.activity, R.attr.softBackground);
            this.titleColors = viewHolder.artistName.getTextColors();
            this.subtitleColors = viewHolder.artistDescription.getTextColors();
        }
        viewHolder.textContainer.setBackgroundColor(this.backgroundColor);
        viewHolder.artistName.setTextColor(this.titleColors);
        viewHolder.artistDescription.setTextColor(this.subtitleColors);
        // MULTIPLY with opaque white leaves the icon unchanged.
        viewHolder.optionsButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // artist is final so the image target and the listeners below capture the item bound here.
        final Artist artist = this.artists.get(position);
        // The key is the artist name under "artist". A custom target is needed because the result
        // is a PaletteBitmap that must be unpacked, and dontAnimate shows it without a fade.
        this.glideRequest.load(new ArtworkKey("artist", artist.name)).dontAnimate().into(new com.bumptech.glide.request.target.ImageViewTarget(viewHolder.artistImage) {
            protected final void setResource(Object resource) {
                PaletteBitmap paletteBitmap = (PaletteBitmap) resource;
                ((ImageView) view).setImageBitmap(paletteBitmap.bitmap);
                android.support.v7.graphics.Palette palette = paletteBitmap.palette;
                // Swatches are tried in this order: DARK_VIBRANT, VIBRANT, the dominant swatch, DARK_MUTED, MUTED; the
                // first non-null one wins. If all are null, the reset colours stay.
                android.support.v7.graphics.Palette.Swatch swatch = palette.getSwatchForTarget(android.support.v7.graphics.Target.DARK_VIBRANT);
                if (swatch == null) {
                    swatch = palette.getSwatchForTarget(android.support.v7.graphics.Target.VIBRANT);
                    if (swatch == null) {
                        swatch = palette.getDominantSwatch();
                        if (swatch == null) {
                            swatch = palette.getSwatchForTarget(android.support.v7.graphics.Target.DARK_MUTED);
                            if (swatch == null) {
                                swatch = palette.getSwatchForTarget(android.support.v7.graphics.Target.MUTED);
                            }
                        }
                    }
                }
                // The swatch's body text colour is used for both texts and the icon tint, over the
                // swatch's own colour as background.
                if (swatch != null) {
                    viewHolder.textContainer.setBackgroundColor(swatch.getRgb());
                    viewHolder.artistName.setTextColor(swatch.getBodyTextColor());
                    viewHolder.artistDescription.setTextColor(swatch.getBodyTextColor());
                    viewHolder.optionsButton.setColorFilter(swatch.getBodyTextColor(), PorterDuff.Mode.MULTIPLY);
                }
            }
        });
        viewHolder.artistName.setText(artist.name);
        // getQuantityString picks the plural form from trackCount and formats the count in; e.g. 1
        // track and 12 tracks may use different forms.
        String trackCountText = this.resources.getQuantityString(R.plurals.trackCount, artist.trackCount, new Object[]{Integer.valueOf(artist.trackCount)});
        // With no albums the album part stays empty, so the combined string gets "" as its first
        // argument.
        String albumCountText = "";
        if (artist.albumCount > 0) {
            albumCountText = this.resources.getQuantityString(R.plurals.albumCount, artist.albumCount, new Object[]{Integer.valueOf(artist.albumCount)});
        }
        viewHolder.artistDescription.setText(this.activity.getString(R.string.trackAlbumCount, albumCountText, trackCountText));
        // Row clicks go to the listener; unlike album cards, the row has no long-press menu.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                listener.onArtistSelected(artist);
            }
        });
        viewHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, viewHolder.optionsButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item_artist, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public final boolean onMenuItemClick(MenuItem item) {
                        // ids and the position are read at click time, so the position reflects
                        // rows removed since bind and can be -1 (NO_POSITION) during a removal.
                        Long[] ids = new Long[]{artist.id};
                        int adapterPosition = viewHolder.getAdapterPosition();
                        // Every action passes type value 3; the queueItems flags follow the same
                        // per-action pattern as for albums, and no blacklist action is handled.
                        switch (item.getItemId()) {
                            case R.id.actionPlay:
                                listener.queueItems(ids, 3, false, true);
                                break;
                            case R.id.actionPlayNext:
                                listener.queueItems(ids, 3, true, false);
                                break;
                            case R.id.actionAddToQueue:
                                listener.queueItems(ids, 3, false, false);
                                break;
                            case R.id.actionAddToPlaylist:
                                PlaylistManager.addItemsToPlaylistAsync(activity, ids, 3, viewHolder.optionsButton);
                                break;
                            case R.id.actionShare:
                                AlarmHelper.shareItems(activity, artist.name, ids, 3);
                                break;
                            case R.id.actionDelete:
                                // The position is wrapped in a one-element array for the delete
                                // helper, which also receives this adapter as remover and the
                                // fragment.
                                AlarmHelper.deleteItems(activity, ids, new int[]{adapterPosition}, artist.name, ArtistAdapter.this, 3, fragment);
                                break;
                        }
                        // True marks every menu click handled, matched or not.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Removes every artist and redraws the whole list.
     */
    public final void clearArtists() {
        this.artists.clear();
        notifyDataSetChanged();
    }

    @Override
    public final String getSectionName(int position) {
        Artist artist = this.artists.get(position);
        // An empty name gives "" and e.g. "Nova" gives "N"; get throws for an out-of-range
        // position.
        return (artist == null || artist.name.length() <= 0) ? "" : artist.name.substring(0, 1);
    }

    @Override
    public final void removeItem(int position) {
        // Out-of-range positions remove nothing and fall through to notifyDataSetChanged().
        if (position >= 0 && position < this.artists.size()) {
            // In-range removal notifies only that row; e.g. removeItem(0) on two artists leaves
            // the second at position 0.
            this.artists.remove(position);
            notifyItemRemoved(position);
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views so binds and colour changes reach them without searching the tree.
     */
    public final class ArtistViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final View textContainer;
        public final ImageView artistImage;
        public final TextView artistName;
        public final TextView artistDescription;
        public final ImageButton optionsButton;

        public ArtistViewHolder(View view) {
            super(view);
            // The root view takes row clicks.
            this.container = view;
            // The panel whose background the palette colours; it is a plain View, so any view type
            // in the layout works.
            this.textContainer = view.findViewById(R.id.artistTextContainer);
            this.artistImage = (ImageView) view.findViewById(R.id.artistImage);
            this.artistName = (TextView) view.findViewById(R.id.artistName);
            this.artistDescription = (TextView) view.findViewById(R.id.artistDescription);
            this.optionsButton = (ImageButton) view.findViewById(R.id.optionsBtn);
        }
    }
}
