/*
 * Loads tracks for a set of source items off the main thread, then adds them to the bound
 * service's queue. doInBackground passes every item to MediaLoader.streamTracks with a
 * TrackCollector that fills one shared list and counts tracks in processedCount. onPostExecute,
 * back on the main thread, either inserts that list after the current track or hands it to
 * activity.addToQueue.
 */
package com.zaltevex.musicplayer.activities;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.MediaLoader;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.playback.MusicService;

import java.util.ArrayList;

final class AddTracksTask extends AsyncTask {

	final BasePlaybackActivity activity;
	final Object[] items;
	final int sourceType;
	final boolean insertAfterCurrent;
	final boolean playFirstImmediately;
	/**
	 * Incremented by TrackCollector.add and it also counts a track played at once, so an empty
	 * queue with a count above 0 raises no error toast.
	 */
	int processedCount = 0;

	AddTracksTask(BasePlaybackActivity activity, Object[] items, int type, boolean immediatePlay, boolean afterCurrent) {
		this.activity = activity;
		this.items = items;
		this.sourceType = type;
		this.playFirstImmediately = immediatePlay;
		this.insertAfterCurrent = afterCurrent;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		final ArrayList<Track> queue = new ArrayList<>();
		for (Object item : items) {
			// Each item gets its own collector, but all of them share this task and the same queue
			// list, so tracks from every item end up in one list in item order.
			MediaLoader.streamTracks(activity, sourceType, item, new TrackCollector(this, queue));
		}
		return queue;
	}

	@Override
	protected final void onPostExecute(Object result) {
		ArrayList<Track> queue = (ArrayList<Track>) result;
		if (!activity.isUnusable()) {
			if (!queue.isEmpty()) {
				if (insertAfterCurrent) {
					if (activity.musicService != null && activity.serviceBound) {
						MusicService service = activity.musicService;
						// Example: with 5 tracks and currentIndex 2 the list goes in at index 3;
						// at currentIndex 4, the last, the tracks are appended instead.
						if (service.currentIndex < service.playlist.size() - 1) {
							int insertIndex = service.currentIndex + 1;
							service.playlist.addAll(insertIndex, queue);
							service.buildShuffleOrder(service.playlist, false);
						} else {
							service.playlist.addAll(queue);
							service.buildShuffleOrder(service.playlist, false);
						}
					} else {
						// When unbound, the loaded tracks are dropped silently, with no toast.
						return;
					}
					int noOfTracks = queue.size();
					Toast.makeText(activity, activity.getResources()
							.getQuantityString(R.plurals.trackAddedToQueue, noOfTracks, noOfTracks), Toast.LENGTH_SHORT)
							.show();
				} else {
					// addToQueue likewise does nothing while unbound.
					activity.addToQueue(queue);
				}
			} else if (processedCount == 0) {
				// An error only when no track was loaded at all.
				Toast.makeText(activity, activity.getString(R.string.errorOccurred), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
