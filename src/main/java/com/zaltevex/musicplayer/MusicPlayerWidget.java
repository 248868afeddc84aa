/*
 * Home-screen widget provider whose three buttons broadcast back to this class, which forwards
 * each button action to MusicService as a service intent with the same action string. onUpdate
 * builds the button views and pushes them to the widget's component. Deleting a widget stops the
 * service, and any other broadcast goes to the base provider.
 */
package com.zaltevex.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.playback.MusicService;

/**
 * Implementation of App Widget functionality.
 */
public class MusicPlayerWidget extends AppWidgetProvider {

	/**
	 * These strings are both the PendingIntent actions and the values onReceive matches, so
	 * renaming one changes both ends.
	 */
	public static final String WIDGET_TOGGLE = "com.zaltevex.musicplayer.action.PLAY_PAUSE";
	public static final String WIDGET_NEXT = "com.zaltevex.musicplayer.action.NEXT";
	public static final String WIDGET_PREVIOUS = "com.zaltevex.musicplayer.action.PREVIOUS";

	/**
	 * The three intents share request code 0 and differ only in action, which keeps them as
	 * separate PendingIntents.
	 */
	private static PendingIntent createActionIntent(Context context, String action) {
    Intent intent = new Intent(context, MusicPlayerWidget.class);
    intent.setAction(action);
    return PendingIntent.getBroadcast(context, 0, intent, 0);
}

	public static RemoteViews buildRemoteViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_appwidget);

		views.setOnClickPendingIntent(R.id.playPauseBtn, createActionIntent(context, WIDGET_TOGGLE));
		views.setOnClickPendingIntent(R.id.previousBtn, createActionIntent(context, WIDGET_PREVIOUS));
		views.setOnClickPendingIntent(R.id.nextBtn, createActionIntent(context, WIDGET_NEXT));

        return views;
    }

	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The service is stopped on any deletion, even when other widget instances remain.
        context.stopService(new Intent(context, MusicService.class));
    }

	@Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Widget button actions are forwarded to the playback service
		if (action.equals(WIDGET_TOGGLE) || action.equals(WIDGET_NEXT) || action.equals(WIDGET_PREVIOUS)) {
			Intent serviceIntent = new Intent(context, MusicService.class);
			serviceIntent.setAction(action);
			context.startService(serviceIntent);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {

			RemoteViews views = buildRemoteViews(context);
			// Updating by component name refreshes every instance at once, so appWidgetIds is not
			// consulted.
			ComponentName componentName = new ComponentName(context, MusicPlayerWidget.class);
			AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);

		} catch (Exception e) {
			// A failure while building or pushing the views is logged and the update is dropped.
			FirebaseCrash.log("Catched stuff:" + e.toString());

			e.toString();
		}
	}
}
