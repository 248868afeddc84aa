/*
 * Static helpers over the MediaStore playlist tables. They create a playlist by name (replacing
 * one with the same name), append tracks, swap the play order of two members, delete playlists,
 * and build the popup where the user picks or creates a target playlist. All storage goes through
 * the given Context's ContentResolver. Members are addressed through the per-playlist URI from
 * Members.getContentUri("external", id), and each member row carries AUDIO_ID and PLAY_ORDER.
 * showAddToPlaylistMenu is the UI entry and calls createPlaylist and addTracksToPlaylist;
 * addItemsToPlaylistAsync reaches it through AddItemsTask. swapTrackOrder, addTracksToPlaylist and
 * deletePlaylists catch every exception, log it to FirebaseCrash and return false.
 */
package com.zaltevex.musicplayer.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.adapters.ItemRemover;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.Track;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class PlaylistManager {

    /**
     * Returns the PLAY_ORDER of the track's row under the given members URI, or -1 when the query
     * gives no cursor or no matching row.
     */
    private static int getPlayOrder(ContentResolver resolver, Uri playlistUri, Track track) {
        int order = -1;
        // Find existing track
        Cursor cursor = resolver.query(
                playlistUri,
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(track.id)},
                null
        );
        // No sort order is passed, so if the track appears more than once, the last row the cursor
        // returns decides the result.
        if (cursor != null && cursor.moveToLast()) {
            order = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
        }
        if (cursor != null) {
            cursor.close();
        }
        return order;
    }

    /**
     * Creates a playlist named name and returns its new _ID. Returns -1 if the insert returns null
     * or the new row cannot be read back. The name itself is not checked, so an empty name is
     * inserted as given.
     */
    public static long createPlaylist(Context context, String name) {
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // Replace a playlist that already has this name
        Cursor cursor = resolver.query(
                playlistsUri,
                new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + " = ?",
                new String[]{name},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            long existingPlaylistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
            cursor.close();
            // An _ID of 0 is treated as no match, so nothing is deleted.
            if (existingPlaylistId != 0L) {
                resolver.delete(ContentUris.withAppendedId(playlistsUri, existingPlaylistId), null, null);
            }
        } else if (cursor != null) {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Both timestamps are in seconds; for example, 12345678 ms becomes 12345.
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The returned URI points at the new row, so the query below reads back that row's _ID.
        Uri newPlaylistUri = resolver.insert(playlistsUri, values);
        new StringBuilder("Added PlayLIst: ").append(newPlaylistUri);
        long newPlaylistId;
        if (newPlaylistUri != null) {
            Cursor newCursor = resolver.query(
                    newPlaylistUri,
                    new String[]{MediaStore.Audio.Playlists._ID},
                    null,
                    null,
                    MediaStore.Audio.Playlists.DATE_MODIFIED
            );
            newPlaylistId = newCursor != null && newCursor.moveToFirst()
                    ? newCursor.getInt(newCursor.getColumnIndex(MediaStore.Audio.Playlists._ID)) : -1L;
            if (newCursor != null) {
                newCursor.close();
            }
        } else {
            newPlaylistId = -1L;
        }
        return newPlaylistId;
    }

    /**
     * Builds and shows a popup anchored at v. The first entry is "new playlist", followed by each
     * existing playlist. Picking a playlist appends all tracks to it. Picking the first entry
     * opens a name dialog that creates the playlist and then appends the tracks. The playlist list
     * is loaded once here and reused by the name watcher.
     */
    public static void showAddToPlaylistMenu(final Activity activity, final Track[] tracks, View v) {
        final PopupMenu popupMenu = new PopupMenu(activity, v);
        final ArrayList<Playlist> playlists = MediaLoader.getPlaylists(activity);
        // Playlists Popup setup
        final Menu menu = popupMenu.getMenu();
        // Every entry gets its own click listener, so the item ids (1 here, list indexes below)
        // are not what tells entries apart.
        menu.add(0, 1, 1, activity.getString(R.string.newPlaylist)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.newPlaylist));
                LayoutInflater inflater = activity.getLayoutInflater();
                @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.edittext, null, false);
                final EditText text = (EditText) dialogView.findViewById(R.id.editText);
                builder.setView(dialogView);
                builder.setNegativeButton(activity.getString(R.string.cancel), new DismissDialogListener());
                // Creates or replaces the named playlist, then appends every track. The Toast
                // count is tracks.length; for example, 3 tracks selects the plural form for 3.
                builder.setPositiveButton(activity.getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String playlistName = text.getText().toString();
                        long playlistId = createPlaylist(activity, playlistName);
                        if (playlistId == -1L) {
                            Toast.makeText(activity, activity.getString(R.string.failedCreatePlaylist), Toast.LENGTH_SHORT).show();
                        } else {
                            addTracksToPlaylist(activity, playlistId, tracks);
                            Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.trackAddedToPlaylist, tracks.length, tracks.length), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // show() has to come before getButton is used below, because AlertDialog returns
                // its buttons only once the dialog is shown.
                final AlertDialog dialog = builder.show();
                // Scratch playlist whose name follows the field, so playlists.contains can compare
                // it through Playlist.equals with the existing ones.
                final Playlist playlist = new Playlist(0L, null, 0L, 0);
                // Same rules as PlaylistNameWatcher. Empty text disables the button, a name found
                // in playlists relabels it Overwrite, and any other name restores Save.
                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        playlist.name = s.toString();
                        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (playlist.name.isEmpty()) {
                            okButton.setEnabled(false);
                        } else {
                            if (playlists.contains(playlist)) {
                                okButton.setEnabled(true);
                                okButton.setText(activity.getString(R.string.overwrite));
                            } else {
                                okButton.setEnabled(true);
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(activity.getString(R.string.save));
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Starts disabled because the field is empty and onTextChanged has not fired yet.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                return true;
            }
        });
        // With a null or empty list, the popup holds only the new-playlist entry.
        if (playlists != null && !playlists.isEmpty()) {
            int len = playlists.size();
            for (int i = 0; i < len; i++) {
                final Playlist playlist = playlists.get(i);
                menu.add(0, i, 1, playlist.name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // After appending, it notifies observers of the playlists URI so that
                        // views bound to it can refresh.
                        addTracksToPlaylist(activity, playlist.id, tracks);
                        Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.trackAddedToPlaylist, tracks.length, tracks.length), Toast.LENGTH_SHORT).show();
                        activity.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
                        return true;
                    }
                });
            }
        }
        // Returns true for any item; the per-item listeners above carry the actual actions.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Loads the tracks behind items on a background thread, then shows the add-to-playlist popup
     * at view. itemType is passed to MediaLoader along with each item. No popup appears if no
     * track was delivered.
     */
    public static void addItemsToPlaylistAsync(BaseActivity activity, Object[] items, int itemType, View view) {
        new AddItemsTask(
                items,
                activity,
                itemType,
                view
        ).execute();
    }

    /**
     * Exchanges the PLAY_ORDER values of two members; for example, first at 2 and second at 7 end
     * up at 7 and 2. Returns false with a Toast if either track is not in the playlist, and false
     * on any exception.
     */
    public static boolean swapTrackOrder(Context context, long playlistId, Track firstTrack, Track secondTrack) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            int firstPlayOrder = getPlayOrder(resolver, playlistUri, firstTrack);
            int secondPlayOrder = getPlayOrder(resolver, playlistUri, secondTrack);
            if (firstPlayOrder != -1 && secondPlayOrder != -1) {
                ContentValues firstPlaySongValues = new ContentValues();
                firstPlaySongValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, secondPlayOrder);
                ContentValues secondPlaySongValues = new ContentValues();
                secondPlaySongValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, firstPlayOrder);
                // Each update is keyed by AUDIO_ID, so every row of a track listed more than once
                // takes the new order.
                resolver.update(playlistUri, firstPlaySongValues, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(firstTrack.id)});
                resolver.update(playlistUri, secondPlaySongValues, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(secondTrack.id)});
                return true;
            } else {
                Toast.makeText(context, context.getString(R.string.failedToReorderPlaylist), Toast.LENGTH_SHORT).show();
            }
            return false;
        } catch (Exception e) {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            return false;
        }
    }

    /**
     * Appends tracks in array order, numbering on from the last member's PLAY_ORDER. Example: last
     * member at 5 and three tracks gives 6, 7 and 8. An empty playlist starts at 0. Returns false
     * on any exception.
     */
    static boolean addTracksToPlaylist(Context context, long playlistId, Track[] tracks) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            int playOrderInitialValue;
            // Find the play order of the last member
            Cursor cursor = resolver.query(
                    playlistUri,
                    new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                    null,
                    null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER
            );
            // The query sorts ascending by PLAY_ORDER, so moveToLast lands on the highest value.
            if (cursor != null && cursor.moveToLast()) {
                playOrderInitialValue = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)) + 1;
            } else {
                playOrderInitialValue = 0;
            }
            if (cursor != null) {
                cursor.close();
            }
            new StringBuilder("tracks Size: ").append(tracks.length);
            final int length = tracks.length;
            // All rows go in one bulkInsert call. An empty tracks array inserts nothing and still
            // returns true.
            final ContentValues[] valuesHolder = new ContentValues[length];
            for (int i = 0; i < length; i++) {
                long trackId = tracks[i].id;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrderInitialValue + i);
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);
                valuesHolder[i] = values;
            }
            resolver.bulkInsert(playlistUri, valuesHolder);
            return true;
        } catch (Exception e) {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            return false;
        }
    }

    /**
     * Deletes each playlist by _ID, removes its adapter row through itemRemover, then toasts the
     * count. A length mismatch only shows an error Toast, and the loop still runs over
     * playlists.length. If positions is shorter, the index exception is caught and false is
     * returned.
     */
    static boolean deletePlaylists(Context context, Playlist[] playlists, int[] positions, ItemRemover itemRemover) {
        if (playlists.length != positions.length) {
            Toast.makeText(context, context.getString(R.string.errorOccurred), Toast.LENGTH_SHORT).show();
        }
        try {
            int deleted = 0;
            int length = playlists.length;
            for (int i = 0; i < length; i++) {
                Playlist playlist = playlists[i];
                int position = positions[i];
                context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(playlist.id)});
                // Counts delete calls made; for example, two playlists select the plural form for
                // 2.
                deleted++;
                // The adapter row is removed only after its store delete has returned, so an
                // exception stops both at the same playlist.
                itemRemover.removeItem(position);
            }
            Toast.makeText(context, context.getResources().getQuantityString(R.plurals.playlistWasDeleted, deleted, deleted), Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            return false;
        }
    }
}
