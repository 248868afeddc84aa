package com.a.a;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the rate-this-app prompt library (served by no registry). countLaunch(ctx) counts
 * launches and keeps the first launch time in preferences; showRateDialogIfDue(ctx) shows a plain
 * rate dialog once both the launch count and the days since then are past their thresholds,
 * unless the user has already rated or declined. "Later" starts the count again.
 */
public final class RatePrompt {

    private static final String PREFS = "rate_prompt";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_DONE = "done";
    private static final int MIN_LAUNCHES = 10;
    private static final long MIN_DAYS = 7;

    private RatePrompt() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Call on each start: counts the launch and stores the first launch time. */
    public static void countLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_TIME)) {
            editor.putLong(KEY_INSTALL_TIME, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /** Shows the rate dialog when due; returns whether it was shown. */
    public static boolean showRateDialogIfDue(final Context context) {
        final SharedPreferences prefs = prefs(context);
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_TIME, System.currentTimeMillis())) / 86400000L;
        if (prefs.getBoolean(KEY_DONE, false) || prefs.getInt(KEY_LAUNCHES, 0) < MIN_LAUNCHES || days < MIN_DAYS) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you rate it? Thanks for your support!")
                .setCancelable(false)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                })
                .show();
        return true;
    }
}
