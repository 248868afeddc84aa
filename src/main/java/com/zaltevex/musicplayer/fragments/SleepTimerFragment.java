/*
 * Lets the user pick a sleep-timer duration in milliseconds, starting the picker from the last
 * saved duration in SleepTimer's preferences (0 if none). onDurationSet rejects values of 2000 or
 * less, schedules an alarm at the current time plus the duration with SleepTimer's PendingIntent,
 * and saves both the scheduled time and the duration.
 */
package com.zaltevex.musicplayer.fragments;

import android.app.PendingIntent;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.SleepTimer;

public final class SleepTimerFragment extends mobi.upod.timedurationpicker.TimeDurationPickerDialogFragment
{
    @Override
    protected final long getInitialDuration()
    {
        SleepTimer sleepTimer = SleepTimer.getInstance(getActivity());

        // Use the last used timeout value if there is one, else the default value
        if (sleepTimer.preferences.contains(SleepTimer.durationKey))
            return sleepTimer.preferences.getLong(SleepTimer.durationKey, 0);
        else
            return 0;
    }

    @Override
    public final void onDurationSet(long duration)
    {
        final android.support.v4.app.FragmentActivity activity = getActivity();

        if (duration < 1)
        {
            Toast.makeText(activity, getString(R.string.enterValidTime), Toast.LENGTH_SHORT).show();
            return;
        }

        // 2000 ms is exactly two seconds and is rejected; 2001 passes.
        if (duration <= 2000)
        {
            Toast.makeText(activity, getString(R.string.timeGreaterTwoSeconds), Toast.LENGTH_SHORT).show();
            return;
        }

        SleepTimer sleepTimer = SleepTimer.getInstance(getActivity());

        // Start the sleep timer
        if (duration < 0)
            throw new IllegalArgumentException("Argument duration cannot be negative");

        // E.g. picking 30 minutes gives a duration of 1800000, so the alarm fires 1800000 ms after
        // the current wall-clock time.
        long scheduledTime = System.currentTimeMillis() + duration;
        PendingIntent pendingIntent = sleepTimer.createPendingIntent();
        AlarmHelper.setAlarm(sleepTimer.alarmManager, scheduledTime, pendingIntent);

        // Save the values in the SharedPreferences
        sleepTimer.preferences.edit()
                .putLong(SleepTimer.scheduledTimeKey, scheduledTime)
                .putLong(SleepTimer.durationKey, duration)
                .apply();

        Toast.makeText(activity, getString(R.string.sleepTimerSet), Toast.LENGTH_SHORT).show();
    }
}
