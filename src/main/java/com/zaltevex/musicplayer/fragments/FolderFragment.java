/*
 * Shows a browsable list of the folders and files under external storage, keeping only entries
 * that the media store reports audio under. loadStorageRoot and navigateUp list the current
 * directory through MusicFileFilter, and loadDirectory adds a breadcrumb for the parent, sorts the
 * entries and starts a FileScanTask. That task queries the media store for each entry on a
 * background thread and pushes every match into the shared adapter through onProgressUpdate.
 * currentDirectory, adapter and loadTask are shared between these steps, and cancelLoadTask runs
 * before any new scan so only the latest one fills the list. The host must implement
 * FolderInteractionListener: onAttach stores it, onCreate registers the fragment with it and
 * onDestroy unregisters it.
 */
package com.zaltevex.musicplayer.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.FolderAdapter;
import com.zaltevex.musicplayer.dialogs.MusicFileFilter;
import com.zaltevex.musicplayer.models.FileItem;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class FolderFragment extends Fragment {
    private FolderAdapter adapter;
    private FileComparator comparator;
    public FolderInteractionListener listener;
    private RecyclerView recyclerView;
    public File currentDirectory;
    /**
     * The running scan, or null when none has been started or the last one was cancelled.
     */
    private AsyncTask loadTask;
    private View badStateContainer, loadingContainer;
    private TextView badStateText;
    private Button retryButton;
    private ImageView badStateImage;

    /**
     * Uses an empty arguments bundle, since the fragment reads nothing from it.
     */
    public static FolderFragment newInstance() {
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    // Counts the media store audio entries whose path starts with the given path
    static int countAudioFiles(FolderFragment fragment, String pathPrefix) {
        // Matches with LIKE on the prefix followed by "%", so "/sdcard/Music/" counts
        // "/sdcard/Music/a.mp3" and every track in any subfolder below it.
        int count;
        Cursor cursor = fragment.getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_data LIKE ?", new String[]{pathPrefix + "%"}, null);
        // A null or already closed cursor is treated as zero audio entries.
        if (cursor == null || cursor.isClosed()) {
            count = 0;
        } else {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private void showFileList() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.badStateContainer.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.GONE);
    }

    private void showError(String message) {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.GONE);
        this.badStateContainer.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.VISIBLE);
        this.badStateImage.setImageResource(R.drawable.ic_error_white_48dp);
        this.badStateImage.setContentDescription(getString(R.string.errorIcon));
        this.badStateText.setText(message);
        // Retry always reloads the storage root rather than the folder that failed, showing the
        // loading view until loadStorageRoot replaces it with the list or the error again.
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FolderFragment.this.loadingContainer.setVisibility(View.VISIBLE);
                FolderFragment.this.recyclerView.setVisibility(View.GONE);
                FolderFragment.this.badStateContainer.setVisibility(View.GONE);
                FolderFragment.this.loadStorageRoot();
            }
        });
    }

    private void showEmptyFolder() {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        this.badStateContainer.setVisibility(View.VISIBLE);
        this.badStateText.setText(R.string.folderEmpty);
        this.badStateImage.setImageResource(R.drawable.ic_hourglass_empty_white_48dp);
        this.badStateImage.setContentDescription(getString(R.string.emptyIcon));
    }

    private void cancelLoadTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    private void loadStorageRoot() {
        // A read-only mount is accepted too, because listing and scanning only need to read.
        String rootPath = Environment.getExternalStorageDirectory().toString();
        String externalStorageState = Environment.getExternalStorageState();
        if ("mounted".equals(externalStorageState) || "mounted_ro".equals(externalStorageState)) {
            // Clears the current list or attaches a new adapter before the root entries are added.
            this.adapter = prepareAdapter();
            this.currentDirectory = new File(rootPath);
            File[] files = this.currentDirectory.listFiles(new MusicFileFilter());
            // listFiles returns null when the directory cannot be read, which is shown as the
            // storage error.
            if (files != null) {
                new StringBuilder("Size of list").append(files.length);
                loadDirectory(files, this.adapter);
                showFileList();
                return;
            }
            showError(getString(R.string.externalStorageNotAccessible));
            return;
        }
        showError(getString(R.string.externalStorageNotAccessible));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        this.comparator = new FileComparator();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.badStateContainer = view.findViewById(R.id.badStateContainer);
        this.badStateImage = (ImageView) view.findViewById(R.id.badStateImage);
        this.badStateText = (TextView) view.findViewById(R.id.badStateText);
        this.loadingContainer = view.findViewById(R.id.loadingContainer);
        this.retryButton = (Button) view.findViewById(R.id.retryBtn);
        // Relies on the RecyclerView's default item animator being present; add and remove
        // animations use the platform's short duration.
        this.recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        this.recyclerView.getItemAnimator().setRemoveDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Runs every time the view is created, so a recreated view starts again at the storage
        // root.
        loadStorageRoot();
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FolderInteractionListener) {
            this.listener = (FolderInteractionListener) context;
            return;
        }
        // The fragment cannot work without the listener, so a host that lacks it fails at attach
        // time.
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This needs listener to be already set by onAttach(Context), or it throws
        // NullPointerException.
        this.listener.registerFragment(this);
    }

    /**
     * Requires currentDirectory to be set already, because the breadcrumb is built from its
     * parent. Example: parent "/storage/emulated/0" gives the label "/0", which keeps the leading
     * slash from lastIndexOf, and the breadcrumb stores the full parent path.
     */
    public final void loadDirectory(File[] files, FolderAdapter folderAdapter) {
        new StringBuilder("loadDirectory: ").append(files.length);
        String parent = this.currentDirectory.getParent();
        // No breadcrumb is added when the parent is missing, is the filesystem root or holds no
        // slash.
        if (!(parent == null || parent.equals("null") || parent.equals("/") || !parent.contains("/"))) {
            String label = parent.substring(parent.lastIndexOf("/"));
            folderAdapter.addItem(new FileItem(label, "breadcrumb", null, this.currentDirectory.getParent(), 0));
        }
        if (files.length == 0) {
            showEmptyFolder();
            return;
        }
        // Sorting before the scan matters because the task walks the array in order, so matches
        // reach the adapter already sorted, with folders first.
        Arrays.sort(files, this.comparator);
        // Stops any earlier scan so its late results are not added to the new list.
        cancelLoadTask();
        this.loadTask = new FileScanTask(this, files).execute(new Void[0]);
    }

    public final void playFiles(String[] paths) {
        // Passes source type 5 with playNext false and playNow true.
        this.listener.queueItems(paths, 5, false, true);
    }

    /**
     * Returns true when it moved to the parent, including when the parent could not be read and an
     * error is shown. Returns false at the top, meaning the parent is missing, is "/" or the
     * current folder is the storage root, and also on any exception, which is logged to Firebase
     * Crash reporting.
     */
    public final boolean navigateUp(boolean reloadRootAtTop) {
        boolean navigated;
        try {
            cancelLoadTask();
            FolderAdapter folderAdapter = prepareAdapter();
            String parent = this.currentDirectory.getParent();
            if (parent == null || parent.equals("null") || parent.equals("/") || currentDirectory.equals(Environment.getExternalStorageDirectory())) {
                if (reloadRootAtTop) {
                    loadStorageRoot();
                }
                new StringBuilder("parent == ").append(parent).append(" || parent.equals(null) or parent.equals(/)");
                navigated = false;
            } else {
                this.currentDirectory = new File(parent);
                File[] files = this.currentDirectory.listFiles(new MusicFileFilter());
                if (files == null) {
                    showError(getString(R.string.errorReadFolder));
                    // currentDirectory has already moved to the parent here, so a later navigateUp
                    // continues from that folder.
                    return true;
                }
                new StringBuilder("Size of list").append(files.length);
                loadDirectory(files, folderAdapter);
                navigated = true;
            }
            return navigated;
        } catch (Exception e) {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        // Unregisters before the base destroy so the listener keeps no reference to this fragment.
        cancelLoadTask();
        this.listener.registerFragment(null);
        super.onDestroy();
    }

    /**
     * Needs recyclerView from onCreateView. When an adapter is attached, it is reused: its list is
     * emptied and the removal of the old count is notified so the rows animate out. Otherwise a
     * new adapter bound to this fragment is attached.
     */
    public final FolderAdapter prepareAdapter() {
        FolderAdapter folderAdapter;
        if (this.recyclerView.getAdapter() != null) {
            folderAdapter = (FolderAdapter) this.recyclerView.getAdapter();
            int itemCount = folderAdapter.folderItems.size();
            folderAdapter.folderItems.clear();
            folderAdapter.notifyItemRangeRemoved(0, itemCount);
        } else {
            folderAdapter = new FolderAdapter(this);
            this.recyclerView.setAdapter(folderAdapter);
        }
        return folderAdapter;
    }

    public interface FolderInteractionListener {
        void registerFragment(FolderFragment fragment);

        void queueItems(Object[] items, int sourceType, boolean playNext, boolean playNow);
    }

    /**
     * Static nested class holding the fragment explicitly; results go through publishProgress one
     * FileItem at a time.
     */
    private static final class FileScanTask extends AsyncTask {
        private final File[] files;
        private final FolderFragment folder;

        FileScanTask(FolderFragment folder, File[] files) {
            this.folder = folder;
            this.files = files;
        }

        // Returns 0 on error or cancellation, 1 when audio was found, 2 when none was found
        private Integer scanFiles() {
            // Stays 1 until the first entry with audio is published.
            int nothingFound = 1;
            Integer result;
            try {
                for (File file : this.files) {
                    // Stops early once the task is cancelled or the fragment is no longer added,
                    // since countAudioFiles needs the fragment's activity.
                    if (isCancelled() || !this.folder.isAdded()) {
                        new StringBuilder("DoInBackground cancelled: isCancelled: ").append(isCancelled()).append(" isAdded: ").append(this.folder.isAdded());
                        return Integer.valueOf(0);
                    }
                    // A trailing slash on folders keeps "/Music" from also matching "/Music2/...".
                    // A file is matched by its own path as the prefix.
                    int audioCount = FolderFragment.countAudioFiles(this.folder, file.getAbsolutePath() + (file.isDirectory() ? "/" : ""));
                    new StringBuilder("Audio file count for: ").append(file.getAbsolutePath()).append(" is ").append(audioCount);
                    if (audioCount != 0) {
                        String name = file.getName();
                        String type = file.isDirectory() ? "folder" : "file";
                        String path = file.getPath();
                        String absolutePath = file.getAbsolutePath();
                        long lastModified = file.lastModified();
                        // Each publish carries a one-element array, matching onProgressUpdate,
                        // which reads only the first item.
                        FileItem[] items = new FileItem[1];
                        items[0] = new FileItem(name, type, path, absolutePath, lastModified);
                        publishProgress(items);
                        nothingFound = 0;
                    }
                }
                if (nothingFound != 0) {
                    result = Integer.valueOf(2);
                } else {
                    result = Integer.valueOf(1);
                }
            } catch (Exception e) {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                result = Integer.valueOf(0);
            }
            return result;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return scanFiles();
        }

        @Override
        protected final void onCancelled(Object result) {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Integer status = (Integer) result;
            new StringBuilder("onPostExecute status: ").append(status);
            int code = status.intValue();
            // 0 shows the read error, 1 shows the list, and any other status (2, nothing found)
            // shows the empty-folder view.
            if (code == 0) {
                this.folder.showError(this.folder.getString(R.string.errorReadFolder));
            } else if (code == 1) {
                this.folder.showFileList();
            } else {
                this.folder.showEmptyFolder();
            }
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            FileItem[] items = (FileItem[]) values;
            new StringBuilder("onProgressUpdate isCancelled: ").append(isCancelled());
            // Progress posted just before a cancel can still be delivered, so it is dropped here
            // instead of reaching a list that has already been rebuilt.
            if (!isCancelled()) {
                this.folder.adapter.addItem(items[0]);
            }
        }
    }

    /**
     * Prefixes each lowercased name with "true" or "false" from isFile, and since "false" sorts
     * before "true", folders come first. Example: folder "Rock" becomes "falserock" and file
     * "a.mp3" becomes "truea.mp3", so Rock sorts ahead.
     */
    private final class FileComparator implements Comparator {
        private FileComparator() {
        }

        @Override
        public final int compare(Object first, Object second) {
            File firstFile = (File) first;
            File secondFile = (File) second;
            String firstIsFile = String.valueOf(firstFile.isFile());
            String secondIsFile = String.valueOf(secondFile.isFile());
            return (firstIsFile + firstFile.getName().toLowerCase()).compareTo(secondIsFile + secondFile.getName().toLowerCase());
        }
    }
}
