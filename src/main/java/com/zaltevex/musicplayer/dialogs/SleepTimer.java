package com.zaltevex.musicplayer.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltevex.musicplayer.playback.MusicService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Sleep timer, the sleep mode thingy.
 *
 * This class is in charge of storing to shared preferences values indicating
 * the sleep mode is active until a certain time as well as canceling
 * PendingIntents on an AlarmManager.
 *
 * The constructors are private. Create and obtain an instance
 * by calling getInstance.<br/>
 */
public class SleepTimer {
    /**
     * The preference key. It contains a long
     * indicating the time at which the timer should fire.
     */
    public static final String scheduledTimeKey = SleepTimer.class.getName()+".scheduledTime";
    /**
     * The preference key for the timer duration.
     */
    public static final String durationKey = SleepTimer.class.getName()+".duration";

    /**
     * Static concurrent map of each sleep timer instance created
     */
    private static final ConcurrentMap<String, SleepTimer> instances = new ConcurrentHashMap<String, SleepTimer>();

    /**
     * Application context retrieved with getApplicationContext()
     */
    private final Context appContext;
    /**
     * The default SharedPreferences from android.preference.PreferenceManager
     */
    public final SharedPreferences preferences;
    /**
     * The AlarmManager
     */
    public final AlarmManager alarmManager;

    /**
     * Private constructor which gets both the AlarmManager and PreferenceManager's default
     * SharedPreferences instances and stores them
     * @param context The context
     */
    private SleepTimer (Context context) {
        // The preferences and alarm service are looked up from the given context.
        this(context, PreferenceManager.getDefaultSharedPreferences(context),
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Self-explanatory.
     * @param context the context from which to use getApplicationContext
     * @param pref the preferences to store
     * @param manager the alarm manager to store
     */
    private SleepTimer (Context context, SharedPreferences pref, AlarmManager manager) {
        // Storing the application context keeps the shared instance from holding an activity.
        this.appContext = context.getApplicationContext();
        this.preferences = pref;
        this.alarmManager = manager;
    }

    /**
     * Returns one SleepTimer per process, always stored under the same fixed key.
     */
    public static SleepTimer getInstance (Context context) {
        if (context == null) {
            throw new NullPointerException("Argument context cannot be null");
        }

        // A new SleepTimer is built on every call. putIfAbsent keeps only the first one and
        // returns null when this call inserted it, so the stored instance is then read back.
        SleepTimer sleepTimer = instances.putIfAbsent("com.zaltevex.musicplayer", new SleepTimer(context));
        if (sleepTimer == null) {
            sleepTimer = instances.get("com.zaltevex.musicplayer");
        }

        return sleepTimer;
    }

    /**
     * Creates a pending intent which, when fired, pauses playback through the music service.
     * @return A pending intent for the pause timer action. Flag is FLAG_CANCEL_CURRENT
     */
    public final PendingIntent createPendingIntent () {
        final Intent intent = new Intent(this.appContext, MusicService.class);

        intent.setAction("com.zaltevex.musicplayer.action.PAUSE_TIMER");

        // Fixed request code 0 and a fixed action mean every call describes the same
        // PendingIntent. FLAG_CANCEL_CURRENT cancels any existing one before making a new one.
        return PendingIntent.getService(this.appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Removes any active sleep timer from SharedPreferences and cancels its pending
     * intent if applicable.
     */
    public final void cancelTimer () {
        // AlarmManager.cancel removes alarms whose intent matches this component and action. A
        // fresh PendingIntent therefore reaches an alarm set with an earlier one.
        PendingIntent intent = createPendingIntent();
        this.alarmManager.cancel(intent);

        // Only the scheduled time is removed; durationKey stays stored.
        preferences.edit().remove(scheduledTimeKey).apply();
    }

    /**
     * The current sleep timer's schedule time, if any.
     * This is put in the SharedPreferences, not the alarm manager.
     * @return The scheduled time, if valid. If not, -1
     */
    public final long getScheduledTime () {
        // The contains check makes a missing key return -1, so the Long.MIN_VALUE default is not
        // reached for a missing key.
        if (this.preferences.contains(scheduledTimeKey)) {
            return preferences.getLong(scheduledTimeKey, Long.MIN_VALUE);
        }
        return -1;
    }
}
