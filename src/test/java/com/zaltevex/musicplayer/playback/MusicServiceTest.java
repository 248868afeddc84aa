/*
 * Runs MusicService in Robolectric the way the app uses it: setUp starts and binds a new service
 * over the media-store tracks. Tests drive it through direct calls, ACTION intents, broadcasts and
 * shadowed system services, then check getters, stored DAO rows and the collected
 * REQUEST_PROCESSED broadcasts. The main looper runs queued work only when idle() or advance()
 * drives it, so each step is followed by one, and advance() is how playback time passes.
 */
package com.zaltevex.musicplayer.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.MusicPlayerWidget;
import com.zaltevex.musicplayer.MyApplication;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.Settings;
import com.zaltevex.musicplayer.models.SmartTrackDao;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.models.TrackDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** MusicService started and bound as the app does it, playing tracks from the media store. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private static final String ACTION = "com.zaltevex.musicplayer.action.";

    private Application app;
    private Settings prefs;
    private ArrayList<Track> tracks;
    private ServiceController<MusicService> controller;
    private MusicService service;
    /**
     * Every REQUEST_PROCESSED intent in arrival order, scanned from the end by the lastX helpers;
     * JUnit makes a new test instance per test, so it starts empty.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks then run synchronously on the calling thread, so queues and play counts are
        // stored before the asserts; tearDown undoes this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.setUp(Host.MUSIC);
        prefs = new Settings(app);
        tracks = mediaStoreTracks();
        // Registered before the service starts so broadcasts sent during start-up are collected
        // too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.zaltevex.musicplayer.playback.MusicService.REQUEST_PROCESSED"));
        service = startAndBind();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private MusicService startAndBind() {
        Intent intent = new Intent(app, MusicService.class);
        // create() then startCommand(flags 0, startId 1) mirrors startService; the controller is
        // kept so a test can destroy this instance and start another.
        controller = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        // onBind is called directly instead of through bindService, so no ServiceConnection is
        // involved.
        return ((MusicService.LocalBinder) controller.get().onBind(intent)).getService();
    }

    private ArrayList<Track> mediaStoreTracks() {
        ArrayList<Track> list = new ArrayList<>();
        // Columns follow the Track constructor's argument order; sorted by title, this list is the
        // expected queue in every test.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "title", "duration", "_data", "album", "album_id"}, null, null, "title")) {
            while (c.moveToNext()) {
                list.add(new Track(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getString(4),
                        c.getString(5), c.getString(6)));
            }
        }
        // Tests read tracks.get(2), so fewer samples would fail there with a bare index error.
        assertTrue("the samples hold at least three tracks", list.size() >= 3);
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the playing track run to its end. */
    private void complete() {
        // The extra 50 ms makes the completion fall inside the window; a 180000 ms track advances
        // 180050 ms.
        advance(service.getCurrentTrack().duration + 50);
    }

    private void command(String action) {
        service.onStartCommand(new Intent(app, MusicService.class).setAction(ACTION + action), 0, 2);
        idle();
    }

    /**
     * unique() gives null for a track never counted, read as 0 plays.
     */
    private int playCount(Track track) {
        SmartTrackEntity entity = (SmartTrackEntity) ((MyApplication) app).getDaoSession().smartTrackDao.queryBuilder()
                .where(SmartTrackDao.Properties.smartTrackId.eq(track.id)).unique();
        return entity == null ? 0 : entity.playCount;
    }

    /**
     * Picks the newest broadcast whose ACTION extra is 1, the kind carrying CURRENT_TRACK; the
     * default 0 matches nothing, and null means none arrived.
     */
    private Track lastTrackBroadcast() {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            Intent intent = broadcasts.get(i);
            if (intent.getIntExtra("com.zaltevex.musicplayer.playback.MusicService.ACTION", 0) == 1) {
                return intent.getParcelableExtra("com.zaltevex.musicplayer.playback.MusicService.CURRENT_TRACK");
            }
        }
        return null;
    }

    /**
     * Boxed so null (no status yet) differs from false.
     */
    private Boolean lastPlayingStatus() {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            Intent intent = broadcasts.get(i);
            if (intent.getIntExtra("com.zaltevex.musicplayer.playback.MusicService.ACTION", 0) == 2) {
                return intent.getBooleanExtra("com.zaltevex.musicplayer.playback.MusicService.PLAYING_STATUS", false);
            }
        }
        return null;
    }

    private void playQueue(int position) {
        // A copy, so removals the service makes leave the expected list unchanged.
        service.playQueue(new ArrayList<>(tracks), position);
        idle();
    }

    /**
     * Starting at 1 plays tracks[1], stores the queue in the given order by queueNumber and counts
     * one play; its completion moves to tracks[2] and counts that.
     */
    @Test
    public void queuePlaysInOrderIsStoredAndCountsEachPlay() {
        playQueue(1);

        assertTrue(service.isPlaying());
        assertEquals(tracks.get(1), service.getCurrentTrack());
        assertEquals(tracks.get(1), lastTrackBroadcast());
        assertEquals(Boolean.TRUE, lastPlayingStatus());
        List<Track> stored = ((MyApplication) app).getDaoSession().trackDao.queryBuilder()
                .orderAsc(TrackDao.Properties.queueNumber).list();
        assertEquals(tracks, stored);
        assertEquals(1, playCount(tracks.get(1)));

        complete();
        assertEquals(tracks.get(2), service.getCurrentTrack());
        assertTrue(service.isPlaying());
        assertEquals(1, playCount(tracks.get(2)));

        // repeat off: the last track ends the queue
        service.currentIndex = tracks.size() - 2;
        // With currentIndex at the second last, next() lands on the last track, whose completion
        // stops play but keeps it current.
        service.next();
        idle();
        complete();
        assertEquals(tracks.get(tracks.size() - 1), service.getCurrentTrack());
        assertFalse(service.isPlaying());
        assertEquals(Boolean.FALSE, lastPlayingStatus());
    }

    /**
     * Repeat state 1 wraps from the last track to tracks[0]; PREVIOUS at once, near position 0,
     * goes back to the last track.
     */
    @Test
    public void repeatAllWrapsAndPreviousGoesBackOrRestarts() {
        prefs.setRepeatState(1);
        playQueue(tracks.size() - 1);
        complete();
        assertEquals(tracks.get(0), service.getCurrentTrack());

        command("PREVIOUS");
        assertEquals(tracks.get(tracks.size() - 1), service.getCurrentTrack());

        // past 10 s (or the track's end) previous restarts the track instead
        Track current = service.getCurrentTrack();
        // Only tracks longer than 10.5 s can reach that point, where PREVIOUS must restart the
        // track near 0.
        if (current.duration > 10500) {
            advance(10500);
            command("PREVIOUS");
            assertEquals(current, service.getCurrentTrack());
            assertTrue(service.getCurrentPosition() < 1000);
        }
    }

    /**
     * The starting track is not added, so the size() NEXT presses must reach size() distinct
     * tracks, track 0 included, for the sets to match.
     */
    @Test
    public void shuffleVisitsEveryTrackOnceInItsOwnOrder() {
        prefs.setShuffleState(1);
        playQueue(0);
        Set<Track> seen = new HashSet<>();
        for (int i = 0; i < tracks.size(); i++) {
            command("NEXT");
            assertTrue(service.isPlaying());
            seen.add(service.getCurrentTrack());
        }
        assertEquals(new HashSet<>(tracks), seen);
    }

    /**
     * Count 2: one play on start, one on the replay.
     */
    @Test
    public void repeatOneReplaysTheTrack() {
        prefs.setRepeatState(2);
        playQueue(0);
        complete();
        assertEquals(tracks.get(0), service.getCurrentTrack());
        assertTrue(service.isPlaying());
        assertEquals(2, playCount(tracks.get(0)));
    }

    @Test
    public void pauseAndResumeKeepThePosition() {
        playQueue(0);
        advance(1500);
        int position = service.getCurrentPosition();
        assertTrue(position >= 1000);

        command("PAUSE");
        assertFalse(service.isPlaying());
        assertEquals(Boolean.FALSE, lastPlayingStatus());
        advance(1000);
        assertEquals(position, service.getCurrentPosition());

        command("PLAY_PAUSE");
        assertTrue(service.isPlaying());
        assertEquals(position, service.getCurrentPosition());
    }

    /**
     * Start at 1 plus NEXT gives tracks[2]; after destroy a new service must restore the queue,
     * that track and the paused position before any command.
     */
    @Test
    public void queueAndPositionSurviveARestartAndANewQueueStartsAtItsBeginning() {
        playQueue(1);
        command("NEXT");
        advance(1200);
        command("PAUSE");
        int position = service.getCurrentPosition();
        controller.destroy();

        service = startAndBind();
        assertEquals(tracks, service.playlist);
        assertEquals(tracks.get(2), service.getCurrentTrack());
        assertEquals(position, service.resumePosition);

        command("PLAY");
        assertTrue(service.isPlaying());
        assertEquals(tracks.get(2), service.getCurrentTrack());
        assertEquals(position, service.getCurrentPosition());

        // the restored position is used once: a seek made while paused is where play resumes
        advance(500);
        command("PAUSE");
        service.seekTo(100);
        command("PLAY");
        assertEquals(100, service.getCurrentPosition());

        // a new queue starts at its beginning, not where the paused track stood
        advance(500);
        command("PAUSE");
        playQueue(0);
        assertEquals(tracks.get(0), service.getCurrentTrack());
        assertTrue(service.getCurrentPosition() < 100);
    }

    @Test
    public void notificationActionReachesTheService() throws Exception {
        playQueue(0);
        // While playing, the notification holds three actions: index 1 titled pause, index 2
        // skipping ahead; tapping it opens PlayerActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(3, notification.actions.length);
        assertEquals(app.getString(R.string.pause), notification.actions[1].title.toString());
        assertEquals("com.zaltevex.musicplayer.activities.PlayerActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        press(notification.actions[2].actionIntent);
        assertEquals(tracks.get(1), service.getCurrentTrack());

        // Read again because the service posts a new notification after the skip.
        press(shadowOf(service).getLastForegroundNotification().actions[1].actionIntent);
        assertFalse(service.isPlaying());
    }

    /** Sends a notification button's intent to the service that the manifest resolves it to, as the system does. */
    private void press(PendingIntent button) {
        Intent intent = shadowOf(button).getSavedIntent();
        // Fails if the intent does not resolve to MusicService in the manifest.
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        assertEquals(MusicService.class.getName(), target.serviceInfo.name);
        // Robolectric only records the start, so it is delivered by hand with startId 3.
        service.onStartCommand(intent, 0, 3);
        idle();
    }

    @Test
    public void widgetButtonReachesTheService() throws Exception {
        playQueue(0);
        // FLAG_NO_CREATE returns an existing equal PendingIntent or null, so non-null shows the
        // widget built the next button once play began.
        PendingIntent next = PendingIntent.getBroadcast(app, 0, new Intent(app, MusicPlayerWidget.class)
                .setAction(MusicPlayerWidget.WIDGET_NEXT), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("the widget's views carry the next button", next);
        next.send();
        idle();
        // The widget's receiver must turn the broadcast into a service start, which Robolectric
        // records.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 3);
        idle();
        assertEquals(tracks.get(1), service.getCurrentTrack());
    }

    @Test
    public void fadeSettingFadesInOnPlayAndOutBeforePausing() throws Exception {
        prefs.preferences.edit().putBoolean("fadeAudio", true).commit();
        playQueue(0);
        assertTrue(service.isPlaying());
        // The wait is on the wall clock, so the test relies on the fade reaching full volume
        // within 1.5 s of real time; idle() then runs what it posted.
        Thread.sleep(1500);
        idle();
        assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001f);
        assertEquals(Boolean.TRUE, lastPlayingStatus());

        command("PAUSE");
        Thread.sleep(1500);
        idle();
        assertFalse(service.isPlaying());
        assertEquals(0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001f);
        assertEquals(Boolean.FALSE, lastPlayingStatus());
    }

    @Test
    public void focusLossPausesAndGainResumes() {
        playQueue(0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(service.isPlaying());
    }

    @Test
    public void headsetUnplugPausesAndPlugResumes() {
        playQueue(0);
        // Noise becomes a start intent rather than a direct pause, so it is caught, checked
        // against the manifest and delivered by hand.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), app.getPackageManager().resolveService(pause, 0).serviceInfo.name);
        service.onStartCommand(pause, 0, 3);
        idle();
        assertFalse(service.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(service.isPlaying());

        // a headset already plugged in when the service starts (the sticky state) does not start it
        command("PAUSE");
        controller.destroy();
        // Sticky, so the new service's receiver gets this plug intent on registering; it must not
        // start play, though the queue is restored.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        service = startAndBind();
        idle();
        assertEquals(tracks, service.playlist);
        assertFalse(service.isPlaying());
    }

    @Test
    public void shakeSkipsWhilePlaying() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager starts with no accelerometer; registerShakeSensor is called
        // again because the service was created before the sensor and setting existed.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        prefs.preferences.edit().putBoolean("shakeToSkip", true).commit();
        service.registerShakeSensor();
        playQueue(0);
        // 25 on the z axis must count as a shake and skip to tracks[1].
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 25f}).build());
        idle();
        assertEquals(tracks.get(1), service.getCurrentTrack());
    }

    @Test
    public void screenOffWhileIdleAndUnboundSchedulesTheKill() {
        // Paused, unbound, then screen off: the scheduled alarm's intent, delivered by hand, must
        // make the service stop itself.
        playQueue(0);
        command("PAUSE");
        service.onUnbind(new Intent(app, MusicService.class));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent kill = shadowOf(alarm.operation).getSavedIntent();
        service.onStartCommand(kill, 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void audioEffectsFollowTheStoredSettings() {
        // Stored before initAudioEffects reads them; bass boost 500 must enable bass boost, and
        // the virtualizer too.
        prefs.setSelectedEqualizer(1);
        prefs.setReverb("largeHall");
        prefs.preferences.edit().putInt("bassBoostStrenth", 500).commit();
        service.initAudioEffects();
        assertEquals(1, service.equalizer.getCurrentPreset());
        assertTrue(service.equalizer.getEnabled());
        assertEquals(PresetReverb.PRESET_LARGEHALL, service.presetReverb.getPreset());
        assertTrue(service.bassBoost.getEnabled());
        assertTrue(service.virtualizer.getEnabled());

        // Enabling the environmental reverb and re-running initReverb replaces the preset reverb,
        // leaving it null.
        prefs.setEnvrReverbEnabled(true);
        service.initReverb();
        assertNotNull(service.environmentalReverb);
        assertEquals(null, service.presetReverb);
    }

    @Test
    public void sleepTimerPausesAndSaysSo() {
        playQueue(0);
        command("PAUSE_TIMER");
        assertFalse(service.isPlaying());
        assertEquals(app.getString(R.string.sleepTimerOver), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unplayableTrackIsSkippedWithAMessage() {
        ArrayList<Track> queue = new ArrayList<>(tracks);
        // A missing file is queued first; the service must skip to tracks[0] and drop it, so the
        // queue is back to tracks.size().
        queue.add(0, new Track(99999L, "Nobody", "Missing", 1000L, "/nowhere.mp3", "None", "0"));
        service.playQueue(queue, 0);
        idle();
        assertEquals(tracks.get(0), service.getCurrentTrack());
        assertTrue(service.isPlaying());
        assertEquals(tracks.size(), service.playlist.size());
    }

    @Test
    public void deletedTrackLeavesTheQueue() {
        playQueue(0);
        // Sent as a local broadcast; the service must drop the track from its queue and move on to
        // tracks[1].
        Intent deleted = new Intent("com.zaltevex.musicplayer.playback.MusicService.TRACK_DELETED_BROADCAST")
                .putExtra("com.zaltevex.musicplayer.playback.MusicService.DELETED_TRACK", tracks.get(0));
        LocalBroadcastManager.getInstance(app).sendBroadcast(deleted);
        idle();
        assertEquals(tracks.size() - 1, service.playlist.size());
        assertNotEquals(tracks.get(0), service.getCurrentTrack());
        assertEquals(tracks.get(1), service.getCurrentTrack());
    }
}
