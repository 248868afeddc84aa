/*
 * Lists the contents of FolderFragment's current directory: an optional breadcrumb row for going
 * up, subfolders and music files, each row typed by a string. Rows are appended one at a time with
 * addItem. Tapping a file plays every file row in the list, starting with the tapped one. Tapping
 * a folder makes the fragment prepare an adapter, step currentDirectory into the folder and load
 * its filtered listing. The options button opens a menu whose queue, playlist, share and delete
 * actions all pass the single row path with type code 5. Deletion hands this adapter to
 * AlarmHelper as the ItemRemover that drops the row, and currentDirectory is fragment state that
 * this adapter both reads and changes.
 */
package com.zaltevex.musicplayer.adapters;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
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
import com.zaltevex.musicplayer.dialogs.MusicFileFilter;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.fragments.FolderFragment;
import com.zaltevex.musicplayer.models.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderAdapter extends RecyclerView.Adapter implements ItemRemover {
    /**
     * Public so the fragment can read the rows; only addItem and removeItem change it here.
     */
    public final ArrayList<FileItem> folderItems;
    final FolderFragment fragment;

    public FolderAdapter(FolderFragment folderFragment) {
        fragment = folderFragment;
        folderItems = new ArrayList<>();
    }

    public void addItem(FileItem item) {
        folderItems.add(item);
       // Notifies the index of the element just appended; for example, adding a third item
       // notifies position 2.
       notifyItemInserted(folderItems.size() - 1);
    }

    @Override
    public int getItemCount() {
        return folderItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FolderViewHolder holder = (FolderViewHolder) viewHolder;

        final FileItem item = folderItems.get(position);
        holder.nameText.setText(item.name);

        // Both views are re-shown on every bind because a recycled holder may last have shown a
        // breadcrumb, which hides them.
        holder.optionsButton.setVisibility(View.VISIBLE);
        holder.lastModifiedText.setVisibility(View.VISIBLE);

        // Any type other than folder or breadcrumb, including file, gets the track icon and
        // description.
        switch (item.type) {
            case "folder":
                holder.icon.setImageResource(R.drawable.ic_folder_white_48dp);
                holder.icon.setContentDescription(fragment.getString(R.string.folderDesc));
                break;
            case "breadcrumb":
                holder.icon.setImageResource(R.drawable.ic_folder_upload_white_48dp);
                holder.icon.setContentDescription(fragment.getString(R.string.navigationDesc));
                // The breadcrumb row overrides the plain name set above with the formatted
                // breadcrumb string.
                holder.nameText.setText(fragment.getString(R.string.breadcrumb, item.name));
                holder.optionsButton.setVisibility(View.GONE);
                holder.lastModifiedText.setVisibility(View.GONE);
                break;
            default:
                holder.icon.setImageResource(R.drawable.ic_music_circle_white_48dp);
                holder.icon.setContentDescription(fragment.getString(R.string.trackDesc));
        }
        // The relative span uses a one-day minimum resolution, so times within the same day are
        // not broken down into hours or minutes.
        long now = System.currentTimeMillis();
        holder.lastModifiedText.setText(fragment.getString(R.string.modifiedOn,
                DateUtils.getRelativeTimeSpanString(item.lastModified, now, DateUtils.DAY_IN_MILLIS)));

        holder.view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // File rows start playback of the whole folder. Other rows either
                        // navigate, or play a single path when the name points to a regular file.
                        if (item.type.equals("file")) {
                            // Play the tapped file first, followed by the other files of this folder
                            List<String> files = new ArrayList<>();
                            for (FileItem fileItem : folderItems) {
                                if (fileItem.type.equals("file"))
                                    files.add(fileItem.path);
                            }
                            // Removing and then reinserting the tapped path moves it to the front.
                            // For example, [a, b, c] with b tapped becomes [b, a, c].
                            // remove(Object) drops only the first matching path.
                            files.remove(item.path);
                            files.add(0, item.path);
                            fragment.playFiles(files.toArray(new String[files.size()]));
                        } else {
                            if (item.type.equals("breadcrumb")) {
                                // The breadcrumb goes up with true; the failure path below calls
                                // navigateUp with false.
                                fragment.navigateUp(true);
                            } else if (!new File(fragment.currentDirectory, item.name).isFile()) {
                                // Open the selected folder
                                FolderAdapter adapter = fragment.prepareAdapter();
                                // currentDirectory changes before the listing is read, so the
                                // listing and any navigateUp call below work on the new folder.
                                fragment.currentDirectory = new File(fragment.currentDirectory, item.name);
                                // listFiles returns null when the path is not a readable
                                // directory. In that case loadDirectory is not called and the rows
                                // stay as they were.
                                File[] files = fragment.currentDirectory.listFiles(new MusicFileFilter());
                                if (files != null) {
                                    fragment.loadDirectory(files, adapter);
                                } else {
                                    // A null listing is passed to navigateUp with false, and the
                                    // adapter from prepareAdapter is not loaded.
                                    fragment.navigateUp(false);
                                }
                            } else {
                                // Reached for a row that is neither a file, a folder nor a
                                // breadcrumb but whose name resolves to a regular file; only that
                                // one path is played.
                                fragment.playFiles(new String[] { item.path });
                            }
                        }
                    }
                }
        );
        holder.optionsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), holder.optionsButton);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_item_folder, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                int id = menuItem.getItemId();
                                // Both arrays hold one element, and the position is read at
                                // menu-click time so deletions made since binding are taken into
                                // account.
                                String[] fileNames = new String[] { item.path };
                                int[] positions = new int[] { holder.getAdapterPosition() };
                                switch (id) {
                                    case R.id.actionPlay:
                                        // The three queue actions differ only in the two flags:
                                        // Play passes (false, true), Play next passes (true,
                                        // false) and Add to queue passes (false, false).
                                        fragment.listener.queueItems(fileNames, 5, false, true);
                                        break;
                                    case R.id.actionPlayNext:
                                        fragment.listener.queueItems(fileNames, 5, true, false);
                                        break;
                                    case R.id.actionAddToQueue:
                                        fragment.listener.queueItems(fileNames, 5, false, false);
                                        break;
                                    case R.id.actionAddToPlaylist:
                                        PlaylistManager.addItemsToPlaylistAsync((BaseActivity) fragment.getActivity(),
                                                fileNames, 5, holder.optionsButton);
                                        break;
                                    case R.id.actionShare:
                                        AlarmHelper.shareItems((BaseActivity) fragment.getActivity(),
                                                item.name, fileNames, 5);
                                        break;
                                    case R.id.actionDelete:
                                        // This adapter and the click-time position are handed over
                                        // so the row can be removed through removeItem; a position
                                        // of -1 leads to a full refresh there.
                                        AlarmHelper.deleteItems((BaseActivity) fragment.getActivity(),
                                                fileNames, positions, item.name, FolderAdapter.this,
                                                5, null);
                                        break;
                                }
                                // Every menu click is reported as handled, even an id that no case
                                // matches.
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                }
        );
    }

    @Override
    public void removeItem(int index) {
        // Invalid indexes such as -1 remove nothing and redraw all rows instead of throwing.
        if (index >= 0 && index < folderItems.size()) {
            folderItems.remove(index);
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameText, lastModifiedText;
        public final View view;
        public final ImageButton optionsButton;

        public FolderViewHolder(View view) {
            super(view);
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.fileIcon);
            nameText = (TextView) view.findViewById(R.id.fileName);
            lastModifiedText = (TextView) view.findViewById(R.id.fileLastModified);
            optionsButton = (ImageButton) view.findViewById(R.id.optionsBtn);
        }
    }


}
