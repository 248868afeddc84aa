/*
 * Plays the user's track queue in a background Android service and keeps every control surface in
 * step with it. One MediaPlayer is driven through a hand-kept integer playerState. Commands arrive
 * from binder clients, notification and alarm PendingIntents handled in onStartCommand, media
 * session callbacks, headset and screen broadcasts, and a shake sensor. They all end in play,
 * pause, next, previous or prepareCurrentTrack. prepareCurrentTrack resets the player and calls
 * prepareAsync. onPrepared then starts playback, and onCompletion chooses whether to repeat, stop
 * or advance. Results go out as local broadcasts, media session metadata, a foreground
 * notification and a home screen widget. The queue order is written to the database by a
 * background task, and the current index and position are written to preferences.
 */
package com.zaltevex.musicplayer.playback;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.MusicPlayerWidget;
import com.zaltevex.musicplayer.MyApplication;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.MainActivity;
import com.zaltevex.musicplayer.activities.PlayerActivity;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.AlbumArts;
import com.zaltevex.musicplayer.dialogs.ColorUtils;
import com.zaltevex.musicplayer.dialogs.VolumeFadeInTask;
import com.zaltevex.musicplayer.dialogs.VolumeFadeOutTask;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.dialogs.Settings;
import com.zaltevex.musicplayer.dialogs.ShakeDetector;
import com.zaltevex.musicplayer.dialogs.SleepTimer;
import com.zaltevex.musicplayer.dialogs.VolumeFader;
import com.zaltevex.musicplayer.glide.AlbumArt;
import com.zaltevex.musicplayer.glide.PaletteBitmap;
import com.zaltevex.musicplayer.glide.PaletteBitmapTranscoder;
import com.zaltevex.musicplayer.models.CustomEqualizer;
import com.zaltevex.musicplayer.models.CustomEqualizerDao;
import com.zaltevex.musicplayer.models.DaoSession;
import com.zaltevex.musicplayer.models.SmartTrackDao;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.models.TrackDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Service that handles audio playback, state management, and media session
 * Implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
 * It communicates with clients via a LocalBroadcastManager
 */
public class MusicService extends Service implements
        AudioManager
        .OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Handed to every client in onBind; LocalBinder.getService returns this service instance
     * itself, so it only serves clients in the same process.
     */
    private final IBinder binder = new LocalBinder();
    private NotificationManagerCompat notificationManager;
    private Handler handler;
    /**
     * Set by the STOP action and by play() when the player is not ready, so that the next
     * successful start seeks once to resumePosition and then clears the flag.
     */
    private boolean pendingResume;
    /**
     * Tracks whether focus is currently held; play() refuses to start without it, and
     * onAudioFocusChange clears it on every kind of loss.
     */
    private boolean hasAudioFocus;
    /**
     * Captured on a full or transient focus loss; resumeAudioFocus reads it to decide whether to
     * call play(-1) again.
     */
    private boolean wasPlayingBeforeFocusLoss = false;
    /**
     * Last focus change seen; resumeAudioFocus switches on it to undo ducking or restart playback,
     * then resets it to AUDIOFOCUS_GAIN.
     */
    private int focusState = 0;
    /**
     * When true, the next onPrepared leaves the player prepared instead of starting it, and clears
     * the flag; resumeAudioFocus(false) clears it too.
     */
    private boolean suppressAutoStart = false;
    private BroadcastReceiver headsetReceiver;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver trackDeletedReceiver;
    /**
     * True between onBind/onRebind and onUnbind; ScreenReceiver stops or schedules the stop of the
     * service only while no client is bound.
     */
    private boolean bound;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These five are built once in onCreate with distinct request codes and actions that
     * onStartCommand switches on; the notification buttons and delete/cancel actions fire them.
     */
    private PendingIntent stopIntent;
    private PendingIntent contentIntent;
    private PendingIntent nextIntent;
    private PendingIntent playIntent;
    private PendingIntent pauseIntent;
    private PendingIntent previousIntent;
    /**
     * Obtained in onCreate and used for every focus request and abandon.
     */
    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    private ShakeDetector shakeListener;
    private SensorManager sensorManager;
    /**
     * Built lazily on the first colored-notification refresh and reused for later loads; it turns
     * album art into a bitmap plus its Palette.
     */
    private BitmapRequestBuilder<AlbumArt, PaletteBitmap> albumArtRequest;
    /**
     * Queue in play order. After buildShuffleOrder runs, each track's queueNumber equals its
     * index, which is how onCreate restores the order from the database.
     */
    public List<Track> playlist;
    /**
     * Index into playlist. getCurrentTrack assumes it is in range whenever the list is non-empty,
     * so every code path that shrinks the list or moves the index re-clamps it.
     */
    public int currentIndex;
    /**
     * Playback position in milliseconds to restore on the next start; mirrored into preferences as
     * lastTrackDurationPosition.
     */
    public int resumePosition;
    public MediaPlayer mediaPlayer;
    public Virtualizer virtualizer;
    public BassBoost bassBoost;
    public Equalizer equalizer;
    public PresetReverb presetReverb;
    public EnvironmentalReverb environmentalReverb;
    public LoudnessEnhancer loudnessEnhancer;
    public Settings prefs;
    /**
     * Null until the first updateNotification; after that its builders are reused and mutated for
     * every later notification and session update.
     */
    NotificationState notificationState;
    /**
     * Latest Glide target for notification art; replaced on each updateNotification that has no
     * bitmap yet.
     */
    AlbumArtTarget albumArtTarget;
    /**
     * Random permutation of queue indices 0..size-1 when shuffle is on; shuffleIndex is the
     * position within it, and next/previous map that position back to a queue index.
     */
    private List<Integer> shuffleOrder;
    private int shuffleIndex;
    /**
     * Fader shared by fade-in and fade-out; volumeTask is non-null while a fade runs, so play and
     * pause skip starting a second one until postPlayingState or postPausedState clears it.
     */
    private VolumeFader volumeFader;
    private Runnable volumeTask;
    /**
     * A seek to apply as soon as onPrepared runs; zero means none.
     */
    private int pendingSeekPosition = 0;
    /**
     * The running queue-persist-and-shuffle task; cancelShuffleTask cancels it before a new one
     * starts and on destroy.
     */
    private AsyncTask shuffleTask;
    private SimpleTarget<PaletteBitmap> albumArtGlideTarget;
    /**
     * Consecutive playback failures; onPrepared resets it, and skipFailedTrack gives up on the
     * fifth failure.
     */
    private int errorCount = 0;
    // Player states: 0 end, 1 idle, 2 initialized, 3 preparing, 4 prepared, 5 started,
    // 6 paused, 7 stopped, 8 completed, 9 error
    public int playerState = 0;
    /**
     * True while the fifteen-minute ACTION_KILL alarm set by ScreenReceiver is pending; play()
     * cancels that alarm.
     */
    private boolean killAlarmSet = false;
    /**
     * True while the one-hour smart sleep pause alarm is pending; turning the screen on cancels
     * it.
     */
    private boolean pauseAlarmSet = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Marks a client as attached so ScreenReceiver will not stop the service while the screen
        // is off.
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Returning true makes the system call onRebind, not onBind, when a client binds again, so
        // bound is set again there.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //Invoked when playback of a media source has completed.
        playerState = 8;
        // Clients are told playback stopped before the repeat/advance decision, and a following
        // prepare will report the next track.
        broadcastPlayingStatus(false);

        // Repeat state 2 prepares the same index again; onPrepared then calls play(0), so the
        // track restarts from zero.
        if(prefs.getRepeatState() == 2) {
            prepareCurrentTrack();
        } else if(prefs.getRepeatState() == 0 && currentIndex == playlist.size() - 1 &&
                prefs.getShuffleState() == 0) {
            refreshNotification();
        } else {
            // In state 8 the position is read from the player. Otherwise next() advances with
            // wrap-around, e.g. repeat 1 with 3 tracks at index 2 → index 3 → wrapped to 0.
            if(getCurrentPosition() > 0) {
                next();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs must exist before ensurePlayer below, which reads the equalizer preference.
        prefs = new Settings(this);
        volumeFader = new VolumeFader();
        //Create the handler
        handler = new Handler();

        // Restores the saved queue ordered by queueNumber. The shuffle order is rebuilt without
        // clearing the table, because these rows are already stored.
        playlist = QueryBuilder.internalCreate(getDaoSession().trackDao)
                .orderAsc(TrackDao.Properties.queueNumber).build().list();
        if(!playlist.isEmpty()) {
            buildShuffleOrder(playlist, false);
        }

        // Restores the saved index and position; an out-of-range index resets both. Example: saved
        // index 7 with 5 tracks → index 0, position 0.
        currentIndex = prefs.preferences.getInt("lastTrackQueueIndex", 0);
        resumePosition = prefs.preferences.getInt("lastTrackDurationPosition", 0);
        new StringBuilder("Saved Index: ").append(currentIndex);
        new StringBuilder("Saved Size: ").append(playlist.size());
        new StringBuilder("Saved Duration: ").append(resumePosition);
        if(currentIndex >= playlist.size() || currentIndex < 0) {
            currentIndex = 0;
            resumePosition = 0;
        }

        Track currentTrack = getCurrentTrack();
        // A negative saved position is treated as the start of the track.
        if(currentTrack != null && resumePosition < 0) {
            resumePosition = 0;
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        localBroadcastManager = LocalBroadcastManager.getInstance(MusicService
                .this);
        notificationManager = NotificationManagerCompat.from(MusicService.this);

        //Initialize the media player
        ensurePlayer();

        mediaSession = new MediaSessionCompat(this, "MediaSessionCompat");
        // Lets the session receive hardware media buttons and transport controls, which
        // MediaSessionCallback handles.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Callbacks run on a Handler bound to the thread running onCreate.
        mediaSession.setCallback(new MediaSessionCallback(), new Handler());
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opened by the system when the user selects this session, for example from the lock
        // screen.
        final PendingIntent pendingIntent = PendingIntent.getActivity
                (MusicService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pendingIntent);

        // Each action has its own request code so the five PendingIntents stay distinct;
        // onStartCommand maps the actions back to play, pause, next, previous and stop.
        pauseIntent = PendingIntent.getService(MusicService.this, 1, new Intent
                ("com.zaltevex.musicplayer.action.PAUSE"), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getService(MusicService.this, 2, new Intent
                ("com.zaltevex.musicplayer.action.PLAY"), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getService(MusicService.this, 3, new Intent
                ("com.zaltevex.musicplayer.action.NEXT"), PendingIntent.FLAG_CANCEL_CURRENT);
        previousIntent = PendingIntent.getService(MusicService.this, 4, new Intent
                ("com.zaltevex.musicplayer.action.PREVIOUS"), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getService(MusicService.this, 5, new Intent
                ("com.zaltevex.musicplayer.action.STOP"), PendingIntent.FLAG_CANCEL_CURRENT);
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification body opens PlayerActivity, reusing an existing instance on top
        // because of SINGLE_TOP and CLEAR_TOP.
        contentIntent = PendingIntent.getActivity
                (MusicService.this, 0, playerIntent, PendingIntent
                        .FLAG_CANCEL_CURRENT);

        // Screen on/off broadcasts only reach receivers registered at runtime, so this one lives
        // exactly as long as the service.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        if(SdkUtils.isLegacySdk()) {
            headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        }
        // BECOMING_NOISY arrives when audio is about to switch from headphones to the speaker;
        // HeadsetReceiver turns it into a PAUSE action.
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetReceiver = new HeadsetReceiver();
        // ACTION_HEADSET_PLUG is a sticky broadcast. HeadsetReceiver gets the current plug state
        // right after registration; only a later plug-in resumes playback.
        registerReceiver(headsetReceiver, headsetFilter);

        // Other screens report a deleted track through this local broadcast so the queue and
        // database drop it.
        IntentFilter trackDeletedFilter = new IntentFilter("com.zaltevex.musicplayer.playback.MusicService.TRACK_DELETED_BROADCAST");
        trackDeletedReceiver = new TrackDeletedReceiver();
        localBroadcastManager.registerReceiver(trackDeletedReceiver, trackDeletedFilter);
        // The shake sensor is registered only when the setting is on; onDestroy unregisters it
        // whenever sensorManager was set.
        if(prefs.isShakeToSkip()) {
            registerShakeSensor();
        }
    }

    /**
     * Saves the queue position, unregisters the receivers and releases the player
     */
    @Override
    public void onDestroy() {
        // Saved before the player is released because getCurrentPosition still reads from it.
        prefs.setLastTrackQueueIndex(currentIndex);
        prefs.setLastTrackDurationPosition(getCurrentPosition());

        if(sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }

        // The three receivers are registered together in onCreate, so one null check stands for
        // all of them.
        if(screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(headsetReceiver);
            localBroadcastManager.unregisterReceiver(trackDeletedReceiver);
        }

        // Stops any pending queue write before teardown.
        cancelShuffleTask();
        mediaSession.release();
        // Effects are bound to the player's audio session, so they are released before the player.
        releaseAudioEffects();
        // stop() is only called while actually playing; release() below works from any state and
        // ends in state 0.
        if(isPlaying()) {
            mediaPlayer.stop();
            playerState = 7;
        }
        if(mediaPlayer != null) {
            mediaPlayer.release();
            playerState = 0;
            mediaPlayer = null;
        }
        // Removes the notification together with the foreground status.
        stopForeground(true);
        // Only clears hasAudioFocus if the system grants the abandon.
        abandonAudioFocus();
    }

    /**
     * Handles the error in music playback
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        new StringBuilder("onError:").append(what).append(" ").append(extra);
        // Set the current state to error
        playerState = 9;
        broadcastPlayingStatus(false);
        //Release current audio focus
        abandonAudioFocus();
        // The replacement track must start from zero, not from the failed track's position.
        resumePosition = 0;
        // May delete the failed track and prepare the one that slides into its index.
        skipFailedTrack(getCurrentTrack());
        // The toast text is chosen from the platform's detail code in extra.
        switch(extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Toast.makeText(MusicService.this, R.string.playback_error_unsupported, Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Toast.makeText(MusicService.this, R.string.playback_error_malformed, Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(MusicService.this, R.string.playback_error_IO, Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Toast.makeText(MusicService.this, R.string.playback_error_timeout, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(MusicService.this, R.string.playback_error_generic, Toast.LENGTH_SHORT).show();
                break;
        }
        //It always returns true to indicate that we've handled the problem.
        return true;
    }

    /**
     * Called when the MediaPlayer is ready to start playback
     * Start playback
     */
    @Override
    public void onPrepared(MediaPlayer mPlayer) {
        // A successful prepare ends a run of failures, so skipFailedTrack counts from zero again.
        errorCount = 0;
        playerState = 4;
        // Seeking is allowed now because playerState is 4.
        if(pendingSeekPosition != 0) {
            seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
        if(suppressAutoStart) {
            suppressAutoStart = false;
        } else {
            // Passing 0 rather than -1 makes play() restart from zero, unless a pending resume
            // position takes precedence.
            play(0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch returns START_NOT_STICKY, so the system will not recreate the service with
        // a null intent after killing it.
        if(intent != null) {
            intent.toString();
            final String action = intent.getAction();
            if(action != null) {
                switch(action) {
                    case "com.zaltevex.musicplayer.action.PAUSE":
                        // With an empty queue every transport action opens MainActivity instead of
                        // acting on the player.
                        if(!openMainIfQueueEmpty()) {
                            pause();
                        }
                        return START_NOT_STICKY;

                    case "com.zaltevex.musicplayer.action.PAUSE_TIMER":
                        // Sent by the smart sleep alarm set in ScreenReceiver; the sleep timer is
                        // cancelled before pausing.
                        SleepTimer.getInstance(MusicService.this).cancelTimer();
                        Toast.makeText(MusicService.this, getString(R.string.sleepTimerOver), Toast.LENGTH_SHORT).show();
                        pause();
                        return START_NOT_STICKY;

                    case "com.zaltevex.musicplayer.action.PLAY":
                        if(!openMainIfQueueEmpty()) {
                            play(-1);
                        }
                        return START_NOT_STICKY;

                    case "com.zaltevex.musicplayer.action.NEXT":
                        if(!openMainIfQueueEmpty()) {
                            next();
                        }
                        return START_NOT_STICKY;

                    case "com.zaltevex.musicplayer.action.PREVIOUS":
                        if(!openMainIfQueueEmpty()) {
                            /*if the track has played for more than 10 seconds, restart it instead of going back*/
                            if(getSafePosition() > 10000L && isPlaying()) {
                                seekTo(0);
                                return START_NOT_STICKY;
                            }
                            previous();
                        }
                        return START_NOT_STICKY;

                    case "com.zaltevex.musicplayer.action.PLAY_PAUSE":
                        if(!openMainIfQueueEmpty()) {
                            if(isPlaying()) {
                                pause();
                                return START_NOT_STICKY;
                            }
                            play(-1);
                        }
                        return START_NOT_STICKY;

                    case "com.zaltevex.musicplayer.action.STOP":
                        // Only prepared, started, paused, stopped or completed players can report
                        // a position and accept stop().
                        if(!openMainIfQueueEmpty() && (playerState == 4 || playerState == 5 ||
                                playerState == 6 || playerState == 7 || playerState == 8)) {
                            // The position is saved and pendingResume set so the next play resumes
                            // here. Example: stop at 42000 ms → play(-1) finds state 7, prepares
                            // again, onPrepared calls play(0), which seeks to 42000.
                            resumePosition = getCurrentPosition();
                            prefs.setLastTrackDurationPosition(resumePosition);
                            pendingResume = true;
                            mediaPlayer.stop();
                            broadcastPlayingStatus(false);
                            playerState = 7;
                            // Drops foreground status and the notification while stopped.
                            stopForeground(true);
                        }
                        return START_NOT_STICKY;
                    case "com.zaltevex.musicplayer.action.ACTION_KILL":
                        // Sent by the fifteen-minute alarm; the service stops itself only if
                        // nothing is playing by then.
                        if(!isPlaying()) {
                            stopSelf();
                        }
                        break;
                    default:
                        break;
                }
                // Intents not handled above, such as media button intents, are passed to the
                // session, which dispatches their key events to MediaSessionCallback.
                if(mediaSession != null) {
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
                }
            }
        }
        return START_NOT_STICKY;
    }

    private PendingIntent killIntent() {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.zaltevex.musicplayer.action.ACTION_KILL");
        // The fixed request code and action let play() build an equivalent PendingIntent, so
        // AlarmManager can cancel the alarm ScreenReceiver scheduled.
        return PendingIntent.getService(this, 1253, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    }

    private PendingIntent pauseTimerIntent() {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.zaltevex.musicplayer.action.PAUSE_TIMER");
        // Built the same way as killIntent with its own request code, so ScreenReceiver can cancel
        // this alarm on screen on.
        return PendingIntent.getService(this, 1254, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    }

    public final void initAudioEffects() {
        // Releases any previous set first so effects are not stacked on the same session. Each
        // effect is in its own try block, so one failure shows a toast and leaves the others
        // running.
        releaseAudioEffects();
        try {
            new StringBuilder("Audio Session id: ").append(getAudioSessionId());
            equalizer = new Equalizer(0, getAudioSessionId());
            // A preset number selects a built-in equalizer preset; -1 means use the stored custom
            // equalizer marked as current.
            int preset = prefs.getSelectedEqualizer();
            if(preset != -1) {
                equalizer.usePreset((short) preset);
            } else {
                List<CustomEqualizer> equalizers = QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                        .where(CustomEqualizerDao.Properties.isCurrent.eq("true")).build().list();
                new StringBuilder("CustomEqualizers size: ").append(equalizers.size());
                if(!equalizers.isEmpty()) {
                    CustomEqualizer customEqualizer = equalizers.get(0);
                    new StringBuilder("CustomEqualizer Name: ").append(customEqualizer.name);
                    if(customEqualizer.value != null) {
                        // The stored value is the string form accepted by Equalizer.Settings; a
                        // null value leaves the equalizer at its defaults.
                        equalizer.setProperties(new Equalizer.Settings(customEqualizer.value));
                    }
                }
            }
            equalizer.setEnabled(true);
        } catch(Exception e) {
            if(equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            e.toString();
            Toast.makeText(MusicService.this, getString(R.string
                    .failedToInitializeAudioEffect, getString(R.string.equalizer)), Toast.LENGTH_SHORT).show();
        }
        try {
            virtualizer = new Virtualizer(0, getAudioSessionId());
            // Strength is applied only where the device supports setting it; the effect is enabled
            // either way.
            if(virtualizer.getStrengthSupported()) {
                virtualizer.setStrength((short) prefs.getVirtualizerStrength());
            }
            virtualizer.setEnabled(true);
        } catch(Exception e) {
            if(virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
            e.toString();
            Toast.makeText(MusicService.this, getString(R.string
                    .failedToInitializeAudioEffect, getString(R.string.virtualizer)), Toast.LENGTH_SHORT).show();
        }
        // Reverb is set up separately because only one of the two reverb types may be active.
        initReverb();
        try {
            bassBoost = new BassBoost(0, getAudioSessionId());
            if(bassBoost.getStrengthSupported()) {
                bassBoost.setStrength((short) prefs.getBassBoostStrength());
            }
            bassBoost.setEnabled(true);
        } catch(Exception e) {
            if(bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            e.toString();
            Toast.makeText(MusicService.this, getString(R.string
                    .failedToInitializeAudioEffect, getString(R.string.bassBoost)), Toast.LENGTH_SHORT).show();
        }
        // LoudnessEnhancer is created only when SdkUtils reports it supported; the gain comes from
        // preferences.
        if(SdkUtils.isLoudnessSupported()) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(getAudioSessionId());
                loudnessEnhancer.setEnabled(true);
                loudnessEnhancer.setTargetGain(prefs.getLoudnessEnhancerGain());
            } catch(Exception e) {
                if(loudnessEnhancer != null) {
                    loudnessEnhancer.release();
                    loudnessEnhancer = null;
                }
                e.toString();
                Toast.makeText(MusicService.this, getString(R.string
                        .failedToInitializeAudioEffect, getString(R.string.loudnessEnhancer)), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void releaseAudioEffects() {
        // Each effect is disabled, released and nulled, so calling this twice is harmless and
        // later null checks skip it.
        if(equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
        if(virtualizer != null) {
            virtualizer.setEnabled(false);
            virtualizer.release();
            virtualizer = null;
        }
        if(bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }
        if(loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(false);
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        releaseEnvironmentalReverb();
        releasePresetReverb();
    }

    public final void initReverb() {
        // Environmental and preset reverb are mutually exclusive; the one not selected is released
        // before the other is created.
        if(prefs.isEnvrReverbEnabled()) {
            releasePresetReverb();
            try {
                environmentalReverb = new EnvironmentalReverb(0, getAudioSessionId());
                EnvironmentalReverb.Settings settings = null;
                // Without saved settings the environmental reverb keeps its default parameters.
                String reverbSettings = prefs.preferences.getString("envrReverbSettings", null);
                if (reverbSettings != null) {
                    settings = new EnvironmentalReverb.Settings(reverbSettings);
                }
                if (settings != null) {
                    environmentalReverb.setProperties(settings);
                }
                environmentalReverb.setEnabled(true);
            } catch(Exception e) {
                if(environmentalReverb != null) {
                    environmentalReverb.release();
                    environmentalReverb = null;
                }
                e.toString();
                Toast.makeText(MusicService.this, getString(R.string
                        .failedToInitializeAudioEffect, getString(R.string.environmentalReverb)), Toast.LENGTH_SHORT).show();
            }
        } else {
            releaseEnvironmentalReverb();
            try {
                presetReverb = new PresetReverb(0, getAudioSessionId());
                presetReverb.setPreset(prefs.getReverbPreset());
                presetReverb.setEnabled(true);
            } catch(Exception e) {
                if (presetReverb != null) {
                    presetReverb.release();
                    presetReverb = null;
                }
                e.toString();
                Toast.makeText(MusicService.this, getString(R.string
                        .failedToInitializeAudioEffect, getString(R.string.reverb)), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void releaseEnvironmentalReverb() {
        if (environmentalReverb != null) {
            environmentalReverb.setEnabled(false);
            environmentalReverb.release();
            environmentalReverb = null;
        }
    }

    private void releasePresetReverb() {
        if (presetReverb != null) {
            presetReverb.setEnabled(false);
            presetReverb.release();
            presetReverb = null;
        }
    }

    /**
     * Handle errors from mediaplayer to ensure we don't leave it in an invalid state
     */
    private void skipFailedTrack(Track failedTrack) {
      // On the fifth consecutive failure the service shows one toast, resets the count and
      // prepares nothing more. A failed prepare inside calls back here, so this count also caps
      // that recursion.
      this.errorCount++;
        if(this.errorCount >= 5){
            Toast.makeText(MusicService.this, getString(R.string.multipleTrackError), Toast.LENGTH_LONG).show();
            this.errorCount = 0;
        }else {
            // The failed track is dropped from the database and the queue only while another track
            // remains. Removing it shifts later tracks down, so currentIndex now names the next
            // one. Example: [A,B,C] with B failing → [A,C], index 1 → C.
            if (this.playlist.size() > 1 && failedTrack != null) {
                resumePosition = 0;
                getDaoSession().delete(failedTrack);
                this.playlist.remove(currentIndex);
                if (this.playlist.size() != 0) {
                    // If the removed track was last, the index is past the end;
                    // prepareCurrentTrack then falls back to index 0.
                    if (this.playlist.size() == 1) {
                        currentIndex = 0;
                    }
                    prepareCurrentTrack();
                    // Recomputes currentIndex from the prepared track with indexOf.
                    setCurrentTrack(getCurrentTrack());
                }
            }
        }
    }

    public final void registerShakeSensor() {
        sensorManager = (SensorManager) getSystemService(Context
                .SENSOR_SERVICE);
        Sensor sensor;
        // Only the default accelerometer is used; SENSOR_DELAY_UI sets how often ShakeDetector
        // receives samples.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeListener = new ShakeDetector();
        shakeListener.listener = new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                // A shake skips only while music is playing.
                if(isPlaying()) {
                    next();
                }
            }
        };
        sensorManager.registerListener(shakeListener, sensor, SensorManager
                .SENSOR_DELAY_UI);
    }

    public final void broadcastTrackIfQueueEmpty(Track track) {
        // Lets a screen announce a track to listeners while the service has nothing queued.
        if(playlist.isEmpty()) {
            broadcastTrackChanged(track);
        }
    }

    public final void playQueue(ArrayList<Track> trackQueue, int position) {
        // A null or empty queue is ignored, keeping the current one.
        if(trackQueue == null || trackQueue.isEmpty()) {
            return;
        }
        playlist = trackQueue;
        // clearFirst is true, so the stored queue is wiped and replaced by this one in the
        // background.
        buildShuffleOrder(playlist, true);
        // position is not range-checked here; prepareCurrentTrack falls back to index 0 when it is
        // out of range.
        currentIndex = position;
        clearResumePosition();
        // Prepares asynchronously; onPrepared then starts playback.
        prepareCurrentTrack();
    }

    public final void buildShuffleOrder(final List<Track> tracks, final boolean clearFirst) {
        this.cancelShuffleTask();
        // The order list is replaced empty at once. Until the background work fills it, next and
        // previous fall back to index 0 in shuffle mode.
        shuffleOrder = new ArrayList<>();
        shuffleTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // When replacing the queue, every stored Track row is deleted before the new ones
                // are written.
                if(clearFirst) {
                    getDaoSession().getDao(Track.class).deleteAll();
                }
                int size = tracks.size();
                int i = 0;
                // Numbers each track with its index and builds the identity order 0..size-1,
                // stopping early if the task is cancelled.
                while(i < size && !this.isCancelled()) {
                    tracks.get(i).queueNumber = i;
                    shuffleOrder.add(i);
                    ++i;
                }
                // All rows are written in one transaction, then the order is shuffled.
                getDaoSession().trackDao.insertOrReplaceInTx(tracks);
                Collections.shuffle(shuffleOrder);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread after the shuffle and keeps shuffleIndex in range.
                // Example: shuffleIndex 7 with a new 4-track order → 0.
                if(shuffleIndex >= shuffleOrder.size()) {
                    shuffleIndex = 0;
                }

            }
        }.execute(new Void[0]);
    }

    private void cancelShuffleTask() {
        // cancel(true) may interrupt the running background work; the reference is dropped so a
        // new task can be stored.
        if(shuffleTask != null) {
            shuffleTask.cancel(true);
            shuffleTask = null;
        }
    }

    /**
     * Plays the previous track, or the previous one in the shuffle order
     */
    public final void previous() {
        // Shuffle state 0 steps back through the queue, wrapping from the first track to the last.
        // Example: index 0 of 5 → 4.
        if(prefs.getShuffleState() == 0) {
            this.currentIndex--;

            if (this.currentIndex < 0) {
                this.currentIndex = this.playlist.size() - 1;
            }
        } else {
            // In shuffle mode the step is taken in shuffleOrder, wrapping the same way, and the
            // order entry gives the queue index.
            this.shuffleIndex--;
            if (shuffleIndex < 0) {
                shuffleIndex = shuffleOrder.size() - 1;
            }
            this.currentIndex = shuffleOrder.size() > 0 ? shuffleOrder.get(shuffleIndex) : 0;
        }
        // A manual skip starts the new track from zero.
        clearResumePosition();
        prepareCurrentTrack();
    }

    /**
     * Plays the next track, or the next one in the shuffle order
     */
    public final void next() {
        // Shuffle off simply increments; the bound check below wraps it.
        if(prefs.getShuffleState() == 0) {
            this.currentIndex++;
        } else {
            // In shuffle mode shuffleIndex wraps at the end of the order, and the order entry maps
            // back to a queue index.
            this.shuffleIndex++;
            if(shuffleIndex >= shuffleOrder.size()) {
                shuffleIndex = 0;
            }
            this.currentIndex = shuffleOrder.size() > 0 ? shuffleOrder.get(shuffleIndex) : 0;
        }

        // Wraps both modes. Example: index 4 of 5 → 5 → 0.
        if(this.currentIndex >= this.playlist.size()) {
            this.currentIndex = 0;
        }
        clearResumePosition();
        prepareCurrentTrack();
    }

    private void clearResumePosition() {
        // Preferences are only written when there was a position to forget.
        if(this.resumePosition != 0) {
            this.resumePosition = 0;
            prefs.setLastTrackDurationPosition(this.resumePosition);
        }
    }

    public final void prepareCurrentTrack() {
        // The player may have been released; this recreates it, with effects.
        this.ensurePlayer();

        Track currentTrack;
        try {
            // An index left out of range by queue changes falls back to the first track; an empty
            // queue shows a toast and prepares nothing.
            currentTrack = this.playlist.get(this.currentIndex);
        } catch(IndexOutOfBoundsException indexOutOfBound) {
            if(this.playlist.size() > 0) {
                this.currentIndex = 0;
                currentTrack = this.playlist.get(this.currentIndex);
            } else {
                Toast.makeText(MusicService.this, getString(R.string.noSongToPlay), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // reset() returns the player to idle, the only state from which setDataSource is accepted,
        // whatever state it was in before.
        mediaPlayer.reset();
        playerState = 1;
        // Saved here so a restart of the service resumes on this track.
        prefs.setLastTrackQueueIndex(currentIndex);
        try {
            DaoSession daoSession = getDaoSession();
            // Play statistics are kept per track id: the first preparation inserts a count of 1,
            // each later one increments it and updates lastPlayed. A track counts when prepared,
            // not when finished.
            SmartTrackEntity smartTrack = QueryBuilder.internalCreate(daoSession.smartTrackDao)
                    .where(SmartTrackDao.Properties.smartTrackId.eq(String.valueOf(currentTrack.id))).build().unique();
            if(smartTrack == null) {
                smartTrack = new SmartTrackEntity();
                smartTrack.smartTrackId = currentTrack.id;
                smartTrack.playCount = 1;
                smartTrack.lastPlayed = System.currentTimeMillis();
                daoSession.insertOrReplace(smartTrack);
            } else {
                smartTrack.playCount++;
                smartTrack.lastPlayed = System.currentTimeMillis();
                daoSession.insertOrReplace(smartTrack);
            }
            long currentId = currentTrack.id;
            // Tracks are addressed by their MediaStore id under the external audio content URI.
            Uri trackUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currentId);
            new StringBuilder("uri: ").append(trackUri);
            mediaPlayer.setDataSource(getApplicationContext(), trackUri);
            playerState = 2;
            // Listeners learn the new track before preparation finishes.
            broadcastTrackChanged(currentTrack);
            playerState = 3;
            // Async preparation ends in onPrepared or onError; playerState stays 3 until then.
            mediaPlayer.prepareAsync();
        } catch(IllegalStateException se) {
            se.toString();
            skipFailedTrack(currentTrack);
            Toast.makeText(MusicService.this, getString(R.string.mediaPlayerNotInRightState), Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            e.toString();
            skipFailedTrack(currentTrack);
        }
    }

    /**
     * Opens the main screen when the queue is empty
     *
     * @return true if the queue was empty
     */
    private boolean openMainIfQueueEmpty() {
        if(playlist.size() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return false;
    }

    public final void refreshNotification() {
        final Track track = getCurrentTrack();
        if(track != null) {
            // With colored notifications off, every refresh uses colorPrimary and notification id
            // 1.
            if(prefs.preferences.getBoolean("coloredNotification", false)) {
                // The id is index + 1 because startForeground rejects id 0. Example: index 0 → id
                // 1, index 3 → id 4.
                final int notificationId = this.currentIndex + 1;
                // A color cached on the Track from an earlier palette pass skips loading the art
                // again.
                if(track.notificationColor != 0) {
                    updateNotification(track, null, track.notificationColor, notificationId);
                } else {
                    // Removes any notification posted earlier under a different id before the new
                    // one is built.
                    notificationManager.cancelAll();
                    try {
                        this.albumArtGlideTarget = new SimpleTarget<PaletteBitmap>() {
                            @Override
                            public void onResourceReady(PaletteBitmap resource, GlideAnimation<? super PaletteBitmap> glideAnimation) {
                                // The transcoder delivers the bitmap with its Palette already
                                // generated.
                                Palette palette = resource.palette;
                                // Try the swatches in order until one has a dark enough color
                                Palette.Swatch swatch = palette.getSwatchForTarget(Target.DARK_VIBRANT);
                                if(swatch == null || !ColorUtils.isDarkColor(swatch.getRgb())) {
                                    swatch = palette.getSwatchForTarget(Target.VIBRANT);
                                    if(swatch == null || !ColorUtils.isDarkColor(swatch.getRgb())) {
                                        swatch = palette.getDominantSwatch();
                                        if(swatch == null || !ColorUtils.isDarkColor(swatch.getRgb())) {
                                            swatch = palette.getSwatchForTarget(Target.DARK_MUTED);
                                            if(swatch == null || !ColorUtils.isDarkColor(swatch.getRgb())) {
                                                swatch = palette.getSwatchForTarget(Target.MUTED);
                                                if(swatch == null || !ColorUtils.isDarkColor(swatch.getRgb())) {
                                                    swatch = null;
                                                }
                                            }
                                        }
                                    }
                                }
                                // With no dark swatch, colorPrimary is used and cached as well.
                                if(swatch != null) {
                                    final int color = swatch.getRgb();
                                    updateNotification(track, resource.bitmap, color, notificationId);
                                    // The chosen color is cached on this Track object so the next
                                    // refresh takes the fast path above.
                                    track.notificationColor = color;
                                } else {
                                    updateNotification(track, resource.bitmap,
                                            ContextCompat.getColor(MusicService.this, R.color.colorPrimary), notificationId);
                                    track.notificationColor = ContextCompat.getColor(MusicService.this, R.color.colorPrimary);
                                }

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                int color = ContextCompat.getColor(MusicService.this, R.color.colorPrimary);
                                updateNotification(track, null, color, notificationId);
                            }
                        };


                        if(this.albumArtRequest == null) {
                            // Decodes AlbumArt models to center-cropped bitmaps with palettes,
                            // caching both source and result on disk.
                            this.albumArtRequest = Glide.with(MusicService.this).from(AlbumArt.class).asBitmap()
                                    .transcode(new PaletteBitmapTranscoder(MusicService.this, false), PaletteBitmap.class)
                                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
                        }
                        this.albumArtRequest.load(AlarmHelper.getAlbumArt(track)).into(this.albumArtGlideTarget);
                    } catch(Exception e) {
                        e.toString();
                        final int color = ContextCompat.getColor(MusicService.this, R.color.colorPrimary);
                        updateNotification(track, null, color, notificationId);
                    }
                }
            } else {
                int color = ContextCompat.getColor(MusicService.this, R.color.colorPrimary);
                updateNotification(track, null, color, 1);
            }
        }
    }

    private void updateNotification(final Track track, final Bitmap albumArt, final int notificationColor, final int notificationId) {
        // Read once so the button, session state and foreground decision below all agree.
        final boolean playing = isPlaying();

        // The first call creates all three builders and keeps them in notificationState; later
        // calls only update what changes.
        if(notificationState == null) {
            /* Create MediaMetadata and notification*/
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.albumName)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(track.id));
            if(albumArt != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
            }
            // The position is captured now with playback speed 1, so session clients can
            // extrapolate progress from it.
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, getCurrentPosition(), 1f);
            // Declares which transport commands the session accepts; MediaSessionCallback
            // implements them.
            stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicService.this);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setShowWhen(false);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDeleteIntent(stopIntent);
            builder.setContentIntent(contentIntent);
            MediaStyle mediaStyle = new MediaStyle();
            // Action indices are 0 previous, 1 play/pause, 2 next, so the compact view shows
            // play/pause and next.
            mediaStyle.setShowActionsInCompactView(new int[]{1, 2});
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            // The cancel button and swiping the notification away both fire stopIntent, which
            // onStartCommand handles as STOP.
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(stopIntent);
            NotificationCompat.Builder actionsBuilder = builder.setStyle(mediaStyle)
                    .addAction(R.drawable.ic_skip_previous_white_36dp,
                            getString(R.string.skipPrevious), previousIntent)
                    .addAction(playing ?
                            new NotificationCompat.Action(R.drawable.ic_pause_white_36dp, getString(R.string
                                    .pause), pauseIntent)
                            : new NotificationCompat.Action(R.drawable.ic_play_arrow_white_36dp, getString(R.string
                            .play), playIntent))
                    .addAction(R.drawable.ic_skip_next_white_36dp,
                            getString(R.string.skipNext), nextIntent);
            actionsBuilder.setColor(notificationColor);
            NotificationCompat.Builder notificationBuilder =
                    actionsBuilder
                    .setContentTitle(track.title)
                    .setContentText(track.artist)
                    .setSubText(track.albumName)
                    .setTicker(track.title);
            notificationState = new NotificationState(metadataBuilder, stateBuilder,
                    notificationBuilder);
            notificationState.playing = playing;

        } else {
            /* Update MediaMetadata and notification*/
            notificationState.notificationBuilder.mActions.clear();
            notificationState.notificationBuilder
                    .addAction(R.drawable.ic_skip_previous_white_36dp,
                            getString(R.string.skipPrevious), previousIntent)
                    .addAction(playing ?
                            new NotificationCompat.Action(R.drawable.ic_pause_white_36dp, getString(R.string
                                    .pause), pauseIntent)
                            : new NotificationCompat.Action(R.drawable.ic_play_arrow_white_36dp, getString(R.string
                            .play), playIntent))
                    .addAction(R.drawable.ic_skip_next_white_36dp,
                            getString(R.string.skipNext), nextIntent);
            // Refreshes the session state and position on the reused builder.
            notificationState.stateBuilder.setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, getCurrentPosition(), 1f);
            notificationState.playing = playing;
            notificationState.metadataBuilder
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.albumName)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(track.id));
            if(albumArt != null) {
                notificationState.metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
            }
            NotificationCompat.Builder builder = notificationState.notificationBuilder;
            builder.setColor(notificationColor);
            builder
                    .setContentTitle(track.title)
                    .setContentText(track.artist)
                    .setSubText(track.albumName)
                    .setTicker(track.title);
        }
        // The session gets the same metadata and state the notification shows, and is marked
        // active so the system routes media controls to it.
        mediaSession.setMetadata(notificationState.metadataBuilder.build());
        mediaSession.setPlaybackState(notificationState.stateBuilder.build());
        mediaSession.setActive(true);
        new StringBuilder("MediaSession Token: ").append(mediaSession.getSessionToken().getToken());
        final Notification notification = notificationState.notificationBuilder.build();
        // Called each time so the new notification replaces the old one and the service stays in
        // the foreground while playing.
        startForeground(notificationId, notification);

        // Posted to the handler so the art load or widget update runs after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(albumArt == null) {
                    // Load the album art and update the notification once it is ready
                    MusicService.this.albumArtTarget = new AlbumArtTarget(notificationId, track, notificationColor);
                    // Loads the art at its original size with top priority; AlbumArtTarget then
                    // updates the session, notification and widget if the track is still current.
                    Glide.with(MusicService.this).load(AlarmHelper.getAlbumArt(track)).asBitmap().override
                            (Integer.MIN_VALUE, Integer.MIN_VALUE).priority(Priority.IMMEDIATE).into(MusicService.this
                            .albumArtTarget);
                } else {
                    // The large icon set here appears in the next notification built from this
                    // builder.
                    notificationState.notificationBuilder.setLargeIcon(albumArt);
                    updateWidget(albumArt, track, notificationColor);
                }
            }
        });
        // When paused, foreground status is dropped but the notification stays, so it can be
        // dismissed and the service can be stopped.
        if(!playing) {
            stopForeground(false);
        }
    }

    /**
     * Shows the track, album art and play state on the home screen widget
     */
    private void updateWidget(Bitmap albumArt, Track track, int color) {
        // A fresh RemoteViews is built on each update, so every field the widget shows is set
        // here.
        RemoteViews rv = MusicPlayerWidget.buildRemoteViews(MusicService.this);
        // Set the text
        rv.setTextViewText(R.id.trackName, track.title);
        rv.setTextViewText(R.id.artistName, track.artist);
        // Set the image
        rv.setImageViewBitmap(R.id.albumArt, albumArt);
        // The widget background takes the same color as the notification.
        rv.setInt(R.id.widgetContainer, "setBackgroundColor", color);
        if(isPlaying()) {
            rv.setImageViewResource(R.id.playPauseBtn, R.drawable.ic_pause_white_36dp);
        } else {
            rv.setImageViewResource(R.id.playPauseBtn, R.drawable.ic_play_arrow_white_36dp);

        }
        ComponentName myWidget = new ComponentName(MusicService
                .this, MusicPlayerWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(MusicService
                .this);
        // Updating by provider component reaches every placed instance of the widget.
        manager.updateAppWidget(myWidget, rv);
    }

    private void abandonAudioFocus() {
        if(hasAudioFocus) {
            // The flag is only cleared if the system grants the abandon; otherwise the service
            // still counts itself as holding focus.
            if(this.audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            }
        }
    }

    private void ensurePlayer() {
        // Creates at most one player; existing players are reused, and prepareCurrentTrack resets
        // them instead.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            playerState = 1;
            /**
             * Setting wake mode; don't have to deal with stopping it explicitly
             * As long as the MediaPlayer is playing, the CPU will continue to run */
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // All three callbacks route back to this service, which updates playerState in them.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Effects need the new player's session id, so they are attached right after it
            // exists.
            if(prefs.isEqualizerEnabled()) {
                initAudioEffects();
            }
        }
    }

    /**
     * Starts playback after requesting audio focus.
     * Prepares the current track instead when the player isn't ready.
     *
     * @param startPosition -1 to keep the current position
     */
    public final boolean play(int startPosition) {
        // Any pending fifteen-minute kill alarm is cancelled once the user plays again.
        if(killAlarmSet) {
            AlarmManager mgr = (AlarmManager) getSystemService(Context
                    .ALARM_SERVICE);
            mgr.cancel(killIntent());
            killAlarmSet = false;
        }
        if(!hasAudioFocus) {
            // On a grant, resumeAudioFocus marks focus held and carries out whatever the last
            // recorded focus loss requires.
            int result = audioManager.requestAudioFocus(MusicService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            } else {
                resumeAudioFocus(false);
            }
        }
        if(!hasAudioFocus) {
            Toast.makeText(MusicService.this, getString(R.string.audioFocusNotGranted), Toast.LENGTH_LONG).show();
            return false;
        }
        // The player can start only when prepared, started, paused or completed.
        if(playerState == 4 || playerState == 5 || playerState == 6 || playerState == 8) {
            mediaPlayer.start();
            // A pending resume wins over startPosition and is used once, after which the saved
            // preference is zeroed.
            if(resumePosition > 0 && pendingResume) {
                seekTo(resumePosition);
                resumePosition = 0;
                pendingResume = false;
                prefs.setLastTrackDurationPosition(resumePosition);
            } else if(startPosition != -1) {
                seekTo(0);
            }
            if(prefs.isFadeAudio()) {
                // A fade-in starts only when none is running; the fader starts at 0 and a daemon
                // Timer ticks every 10 ms.
                if(volumeTask == null) {
                    // Fade the volume in from silence
                    volumeFader.volume = 0;
                    volumeFader.adjustVolume(0, mediaPlayer);
                    final Timer timer = new Timer(true);
                    final VolumeFadeInTask task = new VolumeFadeInTask(volumeFader, mediaPlayer, MusicService.this, timer);
                    timer.schedule(task, 10L, 10L);
                    volumeTask = task;
                }
            } else {
                // Without fading, the playing state is published at once.
                postPlayingState();
            }
            return true;
        } else {
            // In any other state (idle, initialized, preparing, stopped, error, end) the track is
            // prepared again. pendingResume makes the later play(0) from onPrepared seek back to
            // resumePosition.
            new StringBuilder("playPlayer: currentSTate: ").append(playerState);
            pendingResume = true;
            prepareCurrentTrack();
            new StringBuilder("playPlayer: notInRightState: ").append(playerState);
            return false;
        }
    }

    public final boolean seekTo(int position) {
        // Check if the requested position is possible to seek to
        // If it is not then return false and the GUI will not update.
        if(playerState == 4 ||
                playerState == 5 ||
                playerState == 6 ||
                playerState == 8) {
            mediaPlayer.seekTo(position);
            return true;
        }
        return false;
    }

    public final int getCurrentPosition() {
        new StringBuilder("getCurrentPosition: current state: ").append(playerState);
        // Only states where MediaPlayer may report a position are asked; every other state reports
        // 0.
        return playerState == 2 || playerState == 4 || playerState == 5 || playerState == 6
                || playerState == 7 || playerState == 8 ? mediaPlayer.getCurrentPosition() : 0;

    }

    public final int getAudioSessionId() {
        // Returns 0 when no player exists.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;

    }

    public final int getSafePosition() {
        // Like getCurrentPosition but returns -1 when unreadable, so a caller can tell "unknown"
        // from "at the start".
        return playerState == 2 || playerState == 4 || playerState == 5 || playerState == 6
                || playerState == 7 || playerState == 8 ? mediaPlayer.getCurrentPosition() : -1;

    }

    public final boolean isPlaying() {
        // The player is queried only in these states; preparing, error and end report false
        // without touching it.
        return playerState == 1 || playerState == 2 || playerState == 4 || playerState == 5
                || playerState == 6 || playerState == 7 || playerState == 8 ? mediaPlayer.isPlaying() : false;
    }

    public final boolean pause() {
        boolean paused = false;
        // Started, completed and paused states are accepted; an already paused player returns true
        // without doing anything.
        if(playerState == 5 || playerState == 8 || playerState == 6) {
            if(playerState != 6) {
                // The position is saved first, so a resume or a service restart continues here.
                resumePosition = getCurrentPosition();
                prefs.setLastTrackDurationPosition(resumePosition);
                if(!prefs.isFadeAudio()) {
                    mediaPlayer.pause();
                    // Without fading, the pause takes effect immediately and the paused state is
                    // published.
                    postPausedState();
                } else if(volumeTask == null) {
                    // Fade the volume out before pausing
                    // The fade-out starts the fader at 100 and pauses when it finishes.
                    volumeFader.volume = 100;
                    volumeFader.adjustVolume(0, mediaPlayer);
                    final Timer timer = new Timer(true);
                    final VolumeFadeOutTask task = new VolumeFadeOutTask(volumeFader, mediaPlayer, MusicService.this, timer);
                    timer.schedule(task, 10L, 10L);
                    volumeTask = task;
                }
            }
            paused = true;
        }
        return paused;
    }

    public final DaoSession getDaoSession(){
        // Every database access goes through the single session held by the application object.
        return ((MyApplication) getApplication()).getDaoSession();
    }

    public final void setCurrentTrack(Track currentTrack) {
        // Matches by Track.equals and yields -1 when the track is not in the queue.
        currentIndex = playlist.indexOf(currentTrack);
    }

    public final Track getCurrentTrack() {
        // Null for a missing or empty queue; otherwise currentIndex must already be in range.
        return playlist != null && !playlist.isEmpty() ? playlist.get(currentIndex) : null;
    }

    /**
     * Called when the service acquires or loses audio focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch(focusChange) {
            // Ducking lowers the player to 10% volume instead of pausing; resumeAudioFocus
            // restores full volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                hasAudioFocus = false;
                if(isPlaying() && (playerState == 1 || playerState == 2 || playerState == 4 ||
                        playerState == 5 || playerState == 6 || playerState == 7 || playerState == 8)) {

                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                focusState = focusChange;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasAudioFocus = false;
                // The play state is recorded before pausing, so focus regain can restart only what
                // was playing.
                wasPlayingBeforeFocusLoss = isPlaying();
                // Pause the music instead.
                if(isPlaying()) {
                    pause();
                }
                focusState = focusChange;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasAudioFocus = false;
                // Handled like a full loss: remember, pause, and record the kind of loss.
                wasPlayingBeforeFocusLoss = isPlaying();
                // Pause the music instead.
                if(isPlaying()) {
                    pause();
                }
                focusState = focusChange;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // true keeps suppressAutoStart as it is, unlike the call from play().
                resumeAudioFocus(true);
                break;
            default:
                break;
        }
    }

    private void resumeAudioFocus(boolean noSuppress) {
        hasAudioFocus = true;
        if(!noSuppress) {
            suppressAutoStart = false;
        }
        // The player may have been released while focus was away.
        ensurePlayer();
        switch(focusState) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Volume is restored only in states where the player accepts setVolume.
                if(playerState == 1 || playerState == 2 || playerState == 4 || playerState == 5
                        || playerState == 6 || playerState == 7 || playerState == 8) {
                    mediaPlayer.setVolume(1f, 1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Restarts only if music was playing when focus was lost, continuing from the
                // current position.
                if(wasPlayingBeforeFocusLoss) {
                    play(-1);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if(wasPlayingBeforeFocusLoss) {
                    play(-1);
                }
                break;
            default:
                break;
        }
        // Reset so a later regain does not repeat the restore.
        focusState = AudioManager.AUDIOFOCUS_GAIN;
    }

    /*Notify interested compnents about the current playing status*/
    private void broadcastPlayingStatus(boolean playing) {
        // All service events share one local action; the ACTION extra separates them: 1 track
        // changed, 2 playing status, 3 playback stopped.
        final Intent intent = new Intent("com.zaltevex.musicplayer.playback.MusicService.REQUEST_PROCESSED");
        intent.putExtra("com.zaltevex.musicplayer.playback.MusicService.ACTION", 2);
        intent.putExtra("com.zaltevex.musicplayer.playback.MusicService.PLAYING_STATUS", playing);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastTrackChanged(Track track) {
        Intent intent = new Intent(
                "com.zaltevex.musicplayer.playback.MusicService.REQUEST_PROCESSED");
        // A null track still sends the broadcast, but without ACTION or track extras.
        if(track != null) {
            intent.putExtra("com.zaltevex.musicplayer.playback.MusicService.ACTION", 1);
            intent.putExtra("com.zaltevex.musicplayer.playback.MusicService.CURRENT_TRACK", track);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    public final void postPausedState() {
        // Posting to the handler makes this safe to call from any thread, such as a Timer thread;
        // the update runs on the thread that created handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer != null) {
                    // Clearing volumeTask lets the next play or pause start a fresh fade.
                    volumeTask = null;
                    broadcastPlayingStatus(false);
                    // The notification is refreshed before playerState becomes 6; isPlaying still
                    // asks the player, which is already paused.
                    refreshNotification();
                    playerState = 6;
                }
            }
        });
    }

    public final void postPlayingState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer != null) {
                    volumeTask = null;
                    broadcastPlayingStatus(true);
                    // Here the state is set before the refresh, so the notification shows the
                    // pause button.
                    playerState = 5;
                    refreshNotification();
                }
            }
        });
    }

    public final void stopPlayback() {
        // pause() does nothing unless the player is started, paused or completed, but the stopped
        // broadcast and notification removal always happen.
        pause();
        Intent intent = new Intent("com.zaltevex.musicplayer.playback.MusicService" +
                ".REQUEST_PROCESSED");
        intent.putExtra("com.zaltevex.musicplayer.playback.MusicService.ACTION",
                3);
        localBroadcastManager.sendBroadcast(intent);
        stopForeground(true);
    }

    /**
     * Handles headphone presses, lockscreen pressPlayback command and mediabutton events
     */
    private final class MediaSessionCallback extends MediaSessionCompat
            .Callback {

        /**
         * Counts headset-hook releases in the current burst; the runnable reads and resets it.
         */
        int pressCount;
        //Handles the presses counted within the delay
        private final Runnable mediaButtonRunnable = new Runnable() {
            @Override
            public void run() {
                // One press toggles play/pause, two skip forward, and three or more go back.
                // Example: three quick taps → previous().
                if(pressCount == 1) {
                    if(isPlaying()) {
                        MediaSessionCallback.this.onPause();
                    } else {
                        // -1 keeps the current position.
                        play(-1);
                    }
                } else if(pressCount == 2) {
                    MediaSessionCallback.this.onSkipToNext();
                } else {
                    MediaSessionCallback.this.onSkipToPrevious();
                }
                pressCount = 0;
            }
        };


        @Override
        public void onPlay() {
            super.onPlay();
            // Each transport callback opens MainActivity instead when the queue is empty.
            if(!openMainIfQueueEmpty()) {
                play(-1);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if(!openMainIfQueueEmpty()) {
                pause();
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if(!openMainIfQueueEmpty()) {
                next();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // The long position is narrowed to int milliseconds; seekTo ignores it unless the
            // player is in a seekable state.
            seekTo((int) pos);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if(!openMainIfQueueEmpty()) {
                previous();
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            boolean result = true;
            switch(keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // Only a short press release counts; each one restarts the 300 ms window, so
                    // the burst is handled 300 ms after its last press.
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isLongPress()) {
                        pressCount++;
                        handler.removeCallbacks(mediaButtonRunnable);
                        handler.postDelayed(mediaButtonRunnable, 300);
                    }
                    break;
                default:
                    // Other keys get the default handling, which calls the matching transport
                    // callbacks above.
                    result = super.onMediaButtonEvent(mediaButtonIntent);
            }
            return result;
        }

        @Override
        public void onStop() {
            // A stop from the session only pauses, keeping the player prepared.
            super.onPause();
            pause();
        }
    }

    private final class TrackDeletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a track extra are ignored.
            Track deletedTrack = intent.getParcelableExtra("com.zaltevex.musicplayer.playback.MusicService.DELETED_TRACK");
            if(deletedTrack != null) {
                // If the deleted track is playing and others remain, playback moves on first; a
                // queue of at most one that contains it is stopped.
                if(deletedTrack.equals(getCurrentTrack()) && playlist.size() > 1) {
                    next();
                } else if(playlist.size() <= 1 && playlist.contains(deletedTrack)) {
                    stopPlayback();
                }
                // The current track is captured before removal because removing an earlier track
                // shifts indices. Example: [A,B,C] playing C, A deleted → [B,C], indexOf(C) = 1.
                Track currentTrack = getCurrentTrack();
                playlist.remove(deletedTrack);
                getDaoSession().delete(deletedTrack);
                // Renumbers and persists the shortened queue and reshuffles, without clearing the
                // table first.
                buildShuffleOrder(playlist, false);
                setCurrentTrack(currentTrack);
            }
        }
    }

    private final class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // With nothing queued, headset events are ignored.
            if(playlist == null || playlist.size() == 0) {
                return;
            }
            final String action = intent.getAction();
            if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if(prefs.isPauseOnHeadsetDisconnect()) {
                    // Pausing goes through the service's own PAUSE action, restricted to this
                    // package, so onStartCommand handles it like a notification tap.
                    final Intent pauseActionIntent = new Intent("com.zaltevex.musicplayer.action.PAUSE");
                    pauseActionIntent.setPackage("com.zaltevex.musicplayer");
                    context.startService(pauseActionIntent);
                }
            } else {
                // Headset connect and disconnect
                // state: 0 for unplugged, 1 for plugged.
                final int state = intent.getIntExtra("state", -1);
                switch(state) {
                    case 0:
                        if(prefs.isPauseOnHeadsetDisconnect()) {
                            pause();
                        }
                        break;
                    case 1:
                        // The sticky plug broadcast delivered at registration is skipped; only a
                        // real plug-in while running resumes, if the setting (default on) allows
                        // it.
                        if(!isInitialStickyBroadcast() && prefs.preferences.getBoolean("resumeMusicConnectedHeadset", true)) {
                            play(-1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A BroadcastReceiver for when the screen is turned on or off
     */
    private final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals(Intent.ACTION_SCREEN_ON)) {
                // Turning the screen back on cancels a pending smart sleep pause.
                if(pauseAlarmSet) {
                    AlarmManager mgr = (AlarmManager) getSystemService(Context
                            .ALARM_SERVICE);
                    mgr.cancel(pauseTimerIntent());
                    pauseAlarmSet = false;
                }
                // With the legacy lockscreen option, a screen-on redraws the notification while
                // playing.
                if(isPlaying() && prefs.preferences.getBoolean("legacyLockscreen", false)) {
                    refreshNotification();
                }
            } else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                // While idle and unbound, the service stops at once in extreme power saver mode;
                // otherwise it schedules ACTION_KILL fifteen minutes later, which stops it only if
                // still idle.
                if(prefs.preferences.getBoolean("extremePowerSaver", false) && !isPlaying() && !bound) {
                    stopSelf();
                } else if(!isPlaying() && !bound) {
                    AlarmHelper.setAlarm((AlarmManager) getSystemService(Context
                                    .ALARM_SERVICE), System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                            killIntent());
                    killAlarmSet = true;
                } else if(prefs.preferences.getBoolean("smartSleepTimer", false)) {
                    final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if(hour < 6 || hour > 19) {
                        AlarmHelper.setAlarm((AlarmManager) getSystemService(Context
                                        .ALARM_SERVICE), System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                                pauseTimerIntent());
                        pauseAlarmSet = true;
                    }
                }
            }
        }
    }

    /**
     * Carries the notification id, track and color from the updateNotification call that started
     * the load, so the late result updates the same notification.
     */
    private final class AlbumArtTarget extends SimpleTarget<Bitmap> {

        private final int notificationId;
        private final Track track;
        private final int color;


        AlbumArtTarget(int notificationId, Track track, int color) {
            this.notificationId = notificationId;
            this.track = track;
            this.color = color;
        }

        @Override
        public void onResourceReady(Bitmap albumArt, GlideAnimation<? super Bitmap> glideAnimation) {
            // Results for a track that is no longer current are dropped, so a slow load cannot
            // overwrite newer art.
            if(track.id.equals(getCurrentTrack().id)) {
                applyAlbumArt(albumArt);
            }
        }

        /**
         * Shows the default album art, reporting any failure
         */
        private void insertDefaultAlbumArt() {
            if(track.id.equals(getCurrentTrack().id)) {
                // Default art is shown while loading and after a failure; errors while applying it
                // are logged with which objects were null instead of being thrown.
                Bitmap albumArt = AlbumArts.defaultAlbumArt(MusicService.this);
                try {
                    applyAlbumArt(albumArt);
                } catch(Exception e) {
                    boolean isBitmapNull = albumArt == null;
                    boolean isMediaSessionNull = mediaSession == null;
                    boolean isNotificationContainerNull = notificationState == null;
                    boolean isMetadataNull = notificationState.metadataBuilder == null;
                    boolean isNotificationBuilderNull = notificationState.notificationBuilder == null;
                    String stackTraceString = Log.getStackTraceString(e);
                    String details = " isBitmapNull: " + isBitmapNull + " isMediaSessionNull: " + isMediaSessionNull
                            + " isNotificationContainerNull: " + isNotificationContainerNull + " isMetadataNull: "
                            + isMetadataNull + " isNotificationBuilderNull:" + isNotificationBuilderNull;
                    FirebaseCrash.log("catched stuff: stacktrace: " + stackTraceString + details + e.toString());
                    e.toString();
                }
            }
        }

        private void applyAlbumArt(Bitmap albumArt) {
            // notificationState is always set by then, since updateNotification creates it before
            // posting the load that creates this target.
            notificationState.metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                    albumArt);
            mediaSession.setMetadata(notificationState.metadataBuilder.build());
            notificationState.notificationBuilder.setLargeIcon(albumArt);
            mediaSession.setMetadata(notificationState.metadataBuilder.build());
            mediaSession.setPlaybackState(notificationState.stateBuilder.build());
            new StringBuilder("MediaSession Token: ").append(mediaSession.getSessionToken().getToken());
            final Notification notification = notificationState.notificationBuilder.build();
            // Re-posting with the same id replaces the notification with one that includes the
            // art, and restores foreground status.
            startForeground(notificationId, notification);
            updateWidget(albumArt, track, color);
            // As in updateNotification, foreground status is kept only while playing.
            if(!isPlaying()) {
                stopForeground(false);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failed load falls back to the default art.
            insertDefaultAlbumArt();
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            // Default art is shown at once while the real art loads.
            insertDefaultAlbumArt();
        }
    }

    /**
     * Keeps the three builders across updates so only the changing fields are set each time;
     * playing records the state of the last update.
     */
    final class NotificationState {
        public boolean playing;
        final MediaMetadataCompat.Builder metadataBuilder;
        final PlaybackStateCompat.Builder stateBuilder;
        final NotificationCompat.Builder notificationBuilder;

        NotificationState(MediaMetadataCompat.Builder metadataBuilder, PlaybackStateCompat.Builder stateBuilder,
                NotificationCompat.Builder notificationBuilder) {
            this.metadataBuilder = metadataBuilder;
            this.stateBuilder = stateBuilder;
            this.notificationBuilder = notificationBuilder;
        }
    }

    public final class LocalBinder extends Binder {
        /**
         * Binder clients call this to use the service's public methods directly.
         */
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
