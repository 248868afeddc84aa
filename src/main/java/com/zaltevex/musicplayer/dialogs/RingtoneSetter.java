/*
 * Sets a system default sound from a given URI, or sets the phone ringtone from a media-store
 * track. Below API 23 both methods write the setting directly. From API 23 they first check
 * Settings.System.canWrite. Without that permission, they open the system screen that grants
 * write-settings access for this package and show a denied Toast instead of changing anything.
 * After a successful write, each method reads back the current ringtone URI.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.models.Track;

public final class RingtoneSetter {
    /**
     * whichRingtone is a RingtoneManager type, such as TYPE_RINGTONE or TYPE_NOTIFICATION, and is
     * written as given. toUri must be non-null, since its toString is called after the write.
     */
    public static void setRingtoneUri(Activity activity, int whichRingtone, Uri toUri) {
        // Settings.System.canWrite exists only from API 23, so this branch writes without a
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    whichRingtone, toUri);

            Toast.makeText(activity, activity.getString(R.string.ringtoneChanged), Toast.LENGTH_SHORT).show();
            new StringBuilder("NEW URI IS ").append(toUri.toString()).toString();

            // The read-back always queries TYPE_RINGTONE, whatever type was written.
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
            new StringBuilder("URI OBTAINED IS ").append(defaultRingtoneUri).toString();

            return;
        }
        if (Settings.System.canWrite(activity.getApplicationContext())) {
            RingtoneManager.setActualDefaultRingtoneUri(activity, whichRingtone, toUri);

            Toast.makeText(activity, activity.getString(R.string.ringtoneChanged), Toast.LENGTH_SHORT).show();
            new StringBuilder("NEW URI IS ").append(toUri.toString()).toString();

            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
            new StringBuilder("URI OBTAINED IS ").append(defaultRingtoneUri).toString();
        } else {
            // This action string is Settings.ACTION_MANAGE_WRITE_SETTINGS, and the package: URI
            // opens the entry for this app. Nothing is set here, so the user must grant access and
            // then repeat the action.
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
            activity.startActivity(intent);

            Toast.makeText(activity, activity.getString(R.string.ringtonePermissionDenied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the track as the phone ringtone, using the same API 23 permission split as
     * setRingtoneUri.
     */
    public static void setRingtone(Activity activity, Track track) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // getContentUriForPath picks the internal or external audio table from the path, and
            // track.id selects the row in it.
            Uri toUri = MediaStore.Audio.Media.getContentUriForPath(track.path);
            Uri uri = ContentUris.withAppendedId(toUri, track.id);
            // This method always sets TYPE_RINGTONE.
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    RingtoneManager.TYPE_RINGTONE, uri);

            Toast.makeText(activity, activity.getString(R.string.ringtoneChanged), Toast.LENGTH_SHORT).show();
            new StringBuilder("URI RINGTONE IS ").append(toUri.toString()).toString();
            new StringBuilder("NEW URI IS ").append(uri.toString()).toString();

            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
            new StringBuilder("URI OBTAINED IS ").append(defaultRingtoneUri.toString()).toString();

            return;
        }
        if (Settings.System.canWrite(activity.getApplicationContext())) {
            // Same URI as the pre-23 branch: the table chosen from the path, with track.id appended.
            Uri toUri = MediaStore.Audio.Media.getContentUriForPath(track.path);
            Uri uri = ContentUris.withAppendedId(toUri, track.id);
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    RingtoneManager.TYPE_RINGTONE, uri);

            Toast.makeText(activity, activity.getString(R.string.ringtoneChanged), Toast.LENGTH_SHORT).show();
            new StringBuilder("URI RINGTONE IS ").append(toUri.toString()).toString();
            new StringBuilder("NEW URI IS ").append(uri.toString()).toString();

            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
            new StringBuilder("URI OBTAINED IS ").append(defaultRingtoneUri.toString()).toString();
        } else {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
            activity.startActivity(intent);

            Toast.makeText(activity, activity.getString(R.string.ringtonePermissionDenied), Toast.LENGTH_SHORT).show();
        }

    }
}
