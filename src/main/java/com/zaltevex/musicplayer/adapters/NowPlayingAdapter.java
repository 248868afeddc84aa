/*
 * Shows a NowPlayingActivity's playback queue as a list that can be reordered and swiped, and
 * keeps it in step with the bound music service's playlist. Tapping a row opens PlayerActivity
 * with a copy of the whole list and the tapped position, then closes the current screen. The popup
 * menu either repeats that tap or removes the track from both the queue and the list. Dragging
 * moves an entry in items and moves the same indices in the service playlist. setCurrentTrack and
 * setPlaying store the state that onBindViewHolder reads to tint the playing row's sort icon with
 * the accent colour.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BasePlaybackActivity;
import com.zaltevex.musicplayer.activities.NowPlayingActivity;
import com.zaltevex.musicplayer.activities.PlayerActivity;
import com.zaltevex.musicplayer.dialogs.ThemeUtils;
import com.zaltevex.musicplayer.models.Track;
import com.elvodex.adapter.SwipeDragAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * removeItem is the ItemRemover hook, and the popup menu also calls it after the activity drops a
 * track from the queue.
 */
public final class NowPlayingAdapter extends SwipeDragAdapter<Track, RecyclerView.ViewHolder> implements ItemRemover {
    final NowPlayingActivity activity;
    /**
     * Both colours are resolved once here, so rebinding a row does no theme lookups.
     */
    private final int iconColor;
    private final int accentColor;
    /**
     * Compared with equals() during binding, and null means no row is highlighted.
     */
    private Track currentTrack;
    private boolean playing = false;

    public NowPlayingAdapter(NowPlayingActivity activity, ArrayList<Track> items, RecyclerView recyclerView) {
        super(items, recyclerView);
        this.activity = activity;
        iconColor = android.support.v4.content.ContextCompat.getColor(this.activity, R.color.colorIcons);
        accentColor = ThemeUtils.getThemeColor(this.activity, R.attr.colorAccent);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_now_playing, parent, false);

        return new NowPlayingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, final int position) {
        // The cast holds because createViewHolder builds only NowPlayingViewHolder instances.
        final NowPlayingViewHolder holder = (NowPlayingViewHolder) recyclerHolder;
        final Track track = items.get(position);

        holder.titleView.setText(track.title);
        holder.artistView.setText(track.artist);

        // The listeners are set again on every bind and ask the holder for its position at click
        // time, because a position captured at bind time would be stale after a drag or a removal.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PlayerActivity.class);
                // Passes a fresh ArrayList of the current order, and the player starts at the
                // tapped index of that list.
                intent.putExtra("tracks", new ArrayList<Track>(items));
                intent.putExtra("selectedPosition", holder.getAdapterPosition());
                // CLEAR_TOP reuses a PlayerActivity already in the task and drops the activities
                // above it, instead of stacking a second player.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                activity.logSelectContent("track_selected", "now_playing_track");
                // The now playing screen finishes after launching, so Back from the player does
                // not return to it.
                activity.finish();
            }
        });

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                popup.getMenuInflater().inflate(R.menu.menu_item_now_playing, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {
                            case R.id.actionPlay:
                                // Replays the row tap, so the menu and the tap share one launch
                                // path.
                                holder.rootView.performClick();
                                break;
                            case R.id.actionRemoveQueue:
                                // At least one track must stay queued; with a single item only the
                                // toast is shown.
                                if (items.size() > 1) {
                                    // The track is read before removal because removeItem works by
                                    // position, and the activity's queue is updated first.
                                    Track track = items.get(holder.getAdapterPosition());
                                    activity.removeFromQueue(track);
                                    removeItem(holder.getAdapterPosition());
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.cannotRemoveLastQueue), Toast.LENGTH_SHORT).show();
                                }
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
        // Every bind resets the tint to the icon colour, because recycled rows could otherwise
        // keep the accent from a previous track.
        holder.sortIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        // The accent is used only while playing; a paused current track looks like any other row.
        if (currentTrack != null && currentTrack.equals(track) && playing) {
            holder.sortIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        NowPlayingViewHolder holder = (NowPlayingViewHolder) viewHolder;
        NowPlayingViewHolder targetHolder = (NowPlayingViewHolder) target;

        // Moves the item in place. With [A,B,C], from 0 and target 2: remove(0) gives A and [B,C],
        // and add(2, A) gives [B,C,A].
        items.add(targetHolder.getAdapterPosition(), items.remove(holder.getAdapterPosition()));

        // Apply the same move to the playback queue and keep the current track selected
        BasePlaybackActivity playbackActivity = activity;
        int fromPosition = holder.getAdapterPosition();
        int toPosition = targetHolder.getAdapterPosition();
        // Without a bound service only the adapter's list changes, and the service queue is left
        // alone.
        if (playbackActivity.musicService != null && playbackActivity.serviceBound) {
            List queue = playbackActivity.musicService.playlist;
            // The current track is captured as an object before the queue moves, so
            // setCurrentTrack can point the service back at it after its index shifts.
            Track track = (Track) queue.get(playbackActivity.musicService != null && playbackActivity.serviceBound
                    ? playbackActivity.musicService.currentIndex : 0);
            // Uses the same remove-then-insert as the adapter list, so both orders match when the
            // indices agree.
            queue.add(toPosition, queue.remove(fromPosition));
            playbackActivity.musicService.setCurrentTrack(track);
        }
    }

    /**
     * Both the new and the previous row are redrawn, so the highlight moves instead of being
     * duplicated.
     */
    public void setCurrentTrack(Track currentTrack) {
        final Track oldTrack = this.currentTrack;
        this.currentTrack = currentTrack;
        notifyItemChanged(items.indexOf(this.currentTrack));
        if (oldTrack != null) {
            notifyItemChanged(items.indexOf(oldTrack));
        }
    }

    /**
     * Only the current track's row depends on the playing flag, so only that row is redrawn.
     */
    public void setPlaying (boolean playing) {
        this.playing = playing;
        if (currentTrack != null) {
            notifyItemChanged(items.indexOf(currentTrack));
        }
    }

    /**
     * A swipe on the last remaining track is refused with a toast, matching the menu's rule.
     */
    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        NowPlayingViewHolder holder = (NowPlayingViewHolder) viewHolder;
        if (items.size() > 1) {
            Track track = items.get(holder.getAdapterPosition());
            activity.removeFromQueue(track);
            // Removes by object, which means the first equal track, and then reports the holder's
            // position as removed.
            items.remove(track);
            notifyItemRemoved(holder.getAdapterPosition());
        } else {
            Toast.makeText(activity, activity.getString(R.string.cannotRemoveLastQueue), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void removeItem(int position) {
        // An out-of-range position, such as -1 for a holder no longer bound, triggers a full
        // refresh instead of an index error.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Listeners that depend only on the view are attached here once per holder, and per-track
     * listeners are attached in onBindViewHolder.
     */
    public final class NowPlayingViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView artistView;
        public final ImageButton optionsButton;
        public final ImageView sortIcon;
        public NowPlayingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.trackTitle);
            artistView = (TextView) itemView.findViewById(R.id.trackArtist);
            optionsButton = (ImageButton) itemView.findViewById(R.id.optionsBtn);
            sortIcon = (ImageView) itemView.findViewById(R.id.sortIcon);
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NowPlayingViewHolder.this.getLayoutPosition();
                    // Long-pressing anywhere on the row starts a drag of this holder.
                    startDrag(NowPlayingViewHolder.this);
                    return true;
                }
            });
            sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    NowPlayingViewHolder.this.getLayoutPosition();
                    // Returns true for every touch event on the sort icon, so touching the handle
                    // starts a drag without waiting for a long press.
                    startDrag(NowPlayingViewHolder.this);
                    return true;
                }
            });
        }
    }
}
