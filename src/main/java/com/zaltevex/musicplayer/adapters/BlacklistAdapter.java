/*
 * Shows the blacklist entries in a RecyclerView and lets the user remove one after confirming in a
 * dialog. The adapter keeps the list passed to its constructor and edits it in place, so the
 * caller's list shrinks along with the rows. A confirmed removal runs in a fixed order: removeItem
 * drops the row, animates it away and updates the empty-state text; then the entry is deleted
 * through the activity's DAO session and the activity's shouldRefresh flag is set.
 */
package com.zaltevex.musicplayer.adapters;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SettingsActivity;
import com.zaltevex.musicplayer.models.BlacklistEntry;

import java.util.List;

public final class BlacklistAdapter extends RecyclerView.Adapter implements ItemRemover {
    /**
     * The caller's list itself; removeItem changes it directly and never reloads it from storage.
     */
    private final List<BlacklistEntry> blacklistItems;
    /**
     * Visible only while blacklistItems is empty; every change to the list must be followed by
     * updateEmptyView to keep this true.
     */
    private final TextView emptyView;
    /**
     * Package-private so the anonymous click and dialog listeners in onBindViewHolder can reach
     * it.
     */
    final SettingsActivity activity;

    public BlacklistAdapter(SettingsActivity settingsActivity, List<BlacklistEntry> blacklistEntries,
                            TextView emptyTextView) {
        activity = settingsActivity;
        blacklistItems = blacklistEntries;
        emptyView = emptyTextView;
        // Runs once at construction so an empty list shows the placeholder before any row is
        // bound.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (blacklistItems.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return blacklistItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_blacklist, viewGroup, false);
        return new BlacklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BlacklistViewHolder
        // instances.
        final BlacklistViewHolder holder = (BlacklistViewHolder) viewHolder;
        final BlacklistEntry entry = blacklistItems.get(position);
        holder.nameText.setText(entry.name);
        // Entries of type 2 are albums
        holder.icon.setImageResource(entry.type == 2 ?
                R.drawable.ic_album_white_48dp : R.drawable.ic_music_circle_white_48dp);
        holder.artistText.setText(entry.artist);
        holder.view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder dialogBuilder =
                                new AlertDialog.Builder(activity);
                        dialogBuilder.setMessage(
                                activity.getString(
                                        R.string.removeBlacklistConfirmation, entry.name));
                        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read when OK is pressed, not captured at bind
                                // time, because earlier removals shift the indexes. If the row has
                                // already left the adapter this can be -1, which removeItem
                                // handles with a full refresh.
                                removeItem(holder.getAdapterPosition());
                                // The captured entry object is deleted, not the entry at the
                                // current index, so the database removal targets the row the
                                // dialog was shown for.
                                activity.getDaoSession().delete(entry);
                                // Tells SettingsActivity that the blacklist changed.
                                activity.shouldRefresh = true;
                            }
                        });
                        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
        );
    }

    @Override
    public void removeItem(int index) {
        // Out-of-range indexes, such as -1 for a detached holder or an index equal to size(),
        // remove nothing and redraw every row instead of throwing.
        if (index >= 0 && index < blacklistItems.size()) {
            blacklistItems.remove(index);
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
        // Runs on both branches so removing the last entry, for example going from size 1 to 0,
        // shows the empty-state text.
        updateEmptyView();
    }

    public final class BlacklistViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameText, artistText;
        public final View view;

        public BlacklistViewHolder(View view) {
            super(view);
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.blackListIcon);
            nameText = (TextView) view.findViewById(R.id.blackListName);
            artistText = (TextView) view.findViewById(R.id.blackListArtist);
        }
    }


}
