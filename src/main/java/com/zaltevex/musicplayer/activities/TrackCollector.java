/*
 * Receives each track that MediaLoader streams for an AddTracksTask, appends it to the task's
 * shared list and counts it in processedCount.
 */
package com.zaltevex.musicplayer.activities;

import com.zaltevex.musicplayer.ItemCollection;
import com.zaltevex.musicplayer.models.Track;

import java.util.ArrayList;

final class TrackCollector implements ItemCollection {

	final ArrayList collected;
	final AddTracksTask task;

	TrackCollector(AddTracksTask task, ArrayList queue) {
		this.task = task;
		this.collected = queue;
	}

	@Override
	public final void clear() {
	}

	@Override
	public final void add(Object item) {
		Track track = (Track) item;
		// With playFirstImmediately set, the first track goes to QueueTrackRunnable on the UI
		// thread instead of into the list.
		if (task.playFirstImmediately && task.processedCount == 0) {
			task.activity.runOnUiThread(new QueueTrackRunnable(this, track));
		} else {
			collected.add(track);
		}
		task.processedCount++;
	}

	@Override
	public final boolean isEmpty() {
		// Returns true while the activity is usable.
		return !task.activity.isUnusable();
	}

	@Override
	public final void notifyChanged() {
	}
}
