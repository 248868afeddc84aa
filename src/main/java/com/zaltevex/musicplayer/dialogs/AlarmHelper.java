package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaltevex.musicplayer.ItemCollection;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.adapters.ItemRemover;
import com.zaltevex.musicplayer.fragments.BaseListFragment;
import com.zaltevex.musicplayer.glide.AlbumArt;
import com.zaltevex.musicplayer.models.DaoSession;
import com.zaltevex.musicplayer.models.SmartTrackDao;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers shared by the adapters, the activities and the playback service: the album-art model of
 * a track, alarms, dates, tinting, sharing and deleting tracks, and the skip count of smart
 * playlists.
 */
public final class AlarmHelper {
    /**
     * MusicService's TrackDeletedReceiver listens for this local broadcast and drops the track
     * (the DELETED_TRACK extra) from the queue.
     */
    static final String TRACK_DELETED_BROADCAST = "com.zaltevex.musicplayer.playback.MusicService.TRACK_DELETED_BROADCAST";
    static final String DELETED_TRACK = "com.zaltevex.musicplayer.playback.MusicService.DELETED_TRACK";

    /**
     * The Glide model that AlbumArtLoader resolves to the track's album art.
     */
    public static AlbumArt getAlbumArt(Track track) {
        return new AlbumArt(track.albumID);
    }

    /**
     * Wakes the device at the given wall-clock time, exactly and even in idle mode where the API
     * level allows it.
     */
    public static void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        }
    }

    /**
     * Reads a date written by Converter.formatDate ("yyyy-MM-dd") back to epoch milliseconds at
     * the start of that local day. Text that is no such date gives 0.
     */
    public static long parseTimestamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Closes the stream if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void tintMenuItem(MenuItem item, int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            tintDrawable(icon, color);
        }
    }

    /**
     * Tints a mutated copy of the drawable's state, so other users of the same resource keep
     * their colour.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shares the tracks of the items (ids of type 2 album, 3 artist, 4 genre, 6 playlist, or
     * folder paths of type 5).
     */
    public static void shareItems(BaseActivity activity, String title, Object[] ids, int type) {
        shareTracks(activity, title, loadTracks(activity, ids, type));
    }

    /**
     * Offers the tracks' audio to other apps through a chooser with the given title. The tracks go
     * as media-store content URIs; nothing is sent when there are none.
     */
    public static void shareTracks(Activity activity, String title, Track[] tracks) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Track track : tracks) {
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.id));
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("audio/*");
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * After confirmation, deletes the tracks' files and media-store rows, tells the service, and
     * removes the row at positions[i] for each track deleted.
     */
    public static void deleteTracks(final Activity activity, final Track[] tracks, final int[] positions,
                                    final ItemRemover remover, final BaseListFragment fragment) {
        confirmDelete(activity, tracks[0].title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Track[][] groups = new Track[tracks.length][];
                for (int i = 0; i < tracks.length; i++) {
                    groups[i] = new Track[]{tracks[i]};
                }
                deleteGroups(activity, groups, positions, remover, fragment);
            }
        });
    }

    /**
     * As deleteTracks, for all the tracks of each item (types as in shareItems). The row of an
     * item is removed once all its tracks are deleted.
     */
    public static void deleteItems(final BaseActivity activity, final Object[] ids, final int[] positions, String name,
                                   final ItemRemover remover, final int type, final BaseListFragment fragment) {
        confirmDelete(activity, name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Track[][] groups = new Track[ids.length][];
                for (int i = 0; i < ids.length; i++) {
                    groups[i] = loadTracks(activity, new Object[]{ids[i]}, type);
                }
                deleteGroups(activity, groups, positions, remover, fragment);
            }
        });
    }

    /**
     * Counts a skip of the track in SMART_TRACK, adding its row when the track has none yet.
     */
    public static void onTrackSkipped(DaoSession session, Track track) {
        if (track == null) {
            return;
        }
        SmartTrackEntity smartTrack = session.smartTrackDao.queryBuilder()
                .where(SmartTrackDao.Properties.smartTrackId.eq(track.id)).unique();
        if (smartTrack == null) {
            smartTrack = new SmartTrackEntity();
            smartTrack.smartTrackId = track.id;
        }
        smartTrack.skipCount++;
        session.insertOrReplace(smartTrack);
    }

    private static void confirmDelete(Activity activity, String name, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.deleteConfirmationMsg, name))
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, new DismissDialogListener())
                .show();
    }

    /**
     * Deletes each group's tracks and removes the group's row when all went. The fragment is
     * flagged so that the media-store change this makes does not reload the list again.
     */
    private static void deleteGroups(Context context, Track[][] groups, int[] positions, ItemRemover remover,
                                     BaseListFragment fragment) {
        if (fragment != null) {
            fragment.skipNextReload = true;
        }
        boolean failed = false;
        for (int i = 0; i < groups.length; i++) {
            boolean deleted = true;
            for (Track track : groups[i]) {
                deleted &= deleteTrack(context, track);
            }
            if (deleted) {
                remover.removeItem(positions[i]);
            } else {
                failed = true;
            }
        }
        if (failed) {
            Toast.makeText(context, context.getString(R.string.errorOccurred), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the file, then (only if it is gone) its media-store row, and broadcasts the
     * deletion to MusicService.
     */
    private static boolean deleteTrack(Context context, Track track) {
        File file = new File(track.path);
        if (!file.delete() && file.exists()) {
            return false;
        }
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(track.id)});
        Intent intent = new Intent(TRACK_DELETED_BROADCAST);
        intent.putExtra(DELETED_TRACK, track);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return true;
    }

    /**
     * The tracks of the items, read from the media store as MediaLoader lists them.
     */
    private static Track[] loadTracks(BaseActivity activity, Object[] ids, int type) {
        final ArrayList<Track> tracks = new ArrayList<>();
        for (Object id : ids) {
            MediaLoader.streamTracks(activity, type, id, new ItemCollection<Track>() {
                @Override
                public void clear() {
                }

                @Override
                public void add(Track track) {
                    tracks.add(track);
                }

                @Override
                public boolean isEmpty() {
                    // streamTracks reads on while this is true, so every track is collected.
                    return true;
                }

                @Override
                public void notifyChanged() {
                }
            });
        }
        return tracks.toArray(new Track[tracks.size()]);
    }
}
