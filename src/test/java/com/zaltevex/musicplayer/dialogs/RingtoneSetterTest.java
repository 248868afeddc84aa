/*
 * Checks RingtoneSetter.setRingtone against the write-settings app op as Robolectric's
 * AppOpsManager shadow reports it. setUp finds the media-store id of blue_river.ogg from the
 * Host.MUSIC folder and builds its Track. Each test sets the op mode first, then calls
 * setRingtone. It then inspects either the default ringtone Uri or the next activity started.
 */
package com.zaltevex.musicplayer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.media.RingtoneManager;
import android.provider.Settings;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.models.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Set as ringtone: the track becomes the default ringtone once the user lets the app write system settings. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSetterTest {
    private Activity activity;
    private Track track;

    @Before
    public void setUp() throws Exception {
        File music = Host.setUp(Host.MUSIC);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = new File(music, "blue_river.ogg").getPath();
        // The lookup matches _data exactly, so the path must be built the same way the media store
        // stored it. An empty cursor would make getLong fail after moveToFirst.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://media/external/audio/media"),
                new String[]{"_id"}, "_data = ?", new String[]{path}, null)) {
            c.moveToFirst();
            track = new Track(c.getLong(0), "The Cedars", "Blue River", 1000, path, "River Songs", "1");
        }
    }

    /**
     * Sets the mode of the write-settings op for this process's uid and this package name.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void trackBecomesTheDefaultRingtone() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        RingtoneSetter.setRingtone(activity, track);

        // The default ringtone Uri must resolve to a media-store row whose _data is the track's
        // path.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = activity.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(track.path, c.getString(0));
        }
    }

    @Test
    public void withoutTheGrantTheSettingsScreenOpensInstead() {
        // MODE_ERRORED denies the op. The default ringtone then stays null and the write-settings
        // screen is started instead.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        RingtoneSetter.setRingtone(activity, track);

        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }
}
