/*
 * Shows genres in a fast-scrolling RecyclerView with an icon, the name and a pluralised track
 * count. The public genres list starts empty and is filled by callers; clear empties it. Tapping a
 * row passes the Genre to the interaction listener. The options menu sends the genre id, boxed in
 * a one-element array with type code 4, to the listener's queue, the playlist manager or
 * AlarmHelper. For deletion this adapter is passed along as the ItemRemover.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.res.Resources;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.fragments.GenreFragment;
import com.zaltevex.musicplayer.models.Genre;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public final class GenreAdapter extends RecyclerView.Adapter implements ItemRemover, FastScrollRecyclerView.SectionedAdapter {
    private final Resources resources;
    /**
     * Public and filled from outside; callers that add to it directly are responsible for
     * notifying the adapter.
     */
    public final ArrayList<Genre> genres;
    final BaseActivity activity;
    final GenreFragment.GenreInteractionListener listener;

    public GenreAdapter(BaseActivity baseActivity,
                        GenreFragment.GenreInteractionListener genreInteractionListener) {
        activity = baseActivity;
        genres = new ArrayList<>();
        listener = genreInteractionListener;
        // Resources are fetched once here and reused for the plural lookup on every bind.
        resources = activity.getResources();
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_genre, viewGroup, false);
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GenreViewHolder holder = (GenreViewHolder) viewHolder;
        final Genre genre = genres.get(position);
        holder.nameText.setText(genre.name);
        holder.icon.setImageResource(genre.iconRes);
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 1 selects the singular form, which then displays "1".
        holder.tracksText.setText(resources
                .getQuantityString(R.plurals.trackCount, genre.songCount, genre.songCount));
        holder.view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onGenreSelected(genre);

                    }
                }
        );
        holder.optionsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(activity, holder.optionsButton);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_item_genre, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The id is boxed into a Long array, the form the queue, playlist
                                // and AlarmHelper calls receive here.
                                Long[] ids = new Long[] { genre.id };
                                int id = item.getItemId();
                                // Read at click time, so a row shifted by earlier removals reports
                                // its current index, or -1 if it has been detached.
                                int[] positions = new int[] { holder.getAdapterPosition() };
                                switch (id) {
                                    case R.id.actionPlay:
                                        listener.queueItems(ids, 4, false, true);
                                        break;
                                    case R.id.actionPlayNext:
                                        listener.queueItems(ids, 4, true, false);
                                        break;
                                    case R.id.actionAddToQueue:
                                        listener.queueItems(ids, 4, false, false);
                                        break;
                                    case R.id.actionAddToPlaylist:
                                        PlaylistManager.addItemsToPlaylistAsync(activity,
                                                ids, 4, holder.optionsButton);
                                        break;
                                    case R.id.actionShare:
                                        AlarmHelper.shareItems(activity, genre.name, ids, 4);
                                        break;
                                    case R.id.actionDelete:
                                        // This case is last in the switch, so the missing break
                                        // does not fall through into anything.
                                        AlarmHelper.deleteItems(activity, ids, positions, genre.name,
                                                GenreAdapter.this, 4, null);
                                }
                                // Every menu click is reported as handled, including ids that no
                                // case matches.
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                }
        );
    }

    public void clear() {
        genres.clear();
        // A full refresh, because every row disappears at once.
        notifyDataSetChanged();
    }

    @Override
    public String getSectionName(final int position) {
        Genre genre = genres.get(position);
        // Gives the fast-scroll bubble the first character of the name. For example, "Jazz" gives
        // "J", while a null genre or an empty name gives an empty label.
        if (genre == null || genre.name.length() <= 0) {
            return "";
        } else {
            return genre.name.substring(0, 1);
        }
    }

    @Override
    public void removeItem(int index) {
        // Indexes outside 0..size-1, such as -1 from a detached holder, remove nothing and redraw
        // all rows.
        if (index >= 0 && index < genres.size()) {
            genres.remove(index);
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public final class GenreViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameText, tracksText;
        public final View view;
        public final ImageButton optionsButton;


        public GenreViewHolder(View view) {
            super(view);
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.genreIcon);
            nameText = (TextView) view.findViewById(R.id.genreName);
            tracksText = (TextView) view.findViewById(R.id.genreTracks);
            optionsButton = (ImageButton) view.findViewById(R.id.optionsBtn);
        }
    }
}
