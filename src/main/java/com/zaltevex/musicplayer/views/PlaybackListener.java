package com.zaltevex.musicplayer.views;

import com.zaltevex.musicplayer.models.Track;

/**
 * Told by BasePlaybackActivity when the playing state or the current track changes.
 */
public interface PlaybackListener {
    void onPlayingChanged(boolean playing);

    void onTrackChanged(Track track);
}
