/*
 * Posted by TrackCollector to the UI thread to play the first loaded track at once as a one-track
 * queue; when unbound it does nothing and that track is dropped.
 */
package com.zaltevex.musicplayer.activities;

import com.zaltevex.musicplayer.models.Track;

import java.util.ArrayList;

final class QueueTrackRunnable implements Runnable {

	final Track track;
	final TrackCollector collector;

	QueueTrackRunnable(TrackCollector collector, Track track) {
		this.collector = collector;
		this.track = track;
	}

	@Override
	public final void run() {
		ArrayList<Track> queue = new ArrayList<>();
		queue.add(track);
		BasePlaybackActivity activity = collector.task.activity;
		if (activity.musicService != null && activity.serviceBound) {
			activity.musicService.playQueue(queue, 0);
		}
	}
}
