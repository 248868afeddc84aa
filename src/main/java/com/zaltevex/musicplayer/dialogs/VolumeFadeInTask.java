/*
 * Timer tick that raises the shared VolumeFader by one step per run until it reaches 100, then
 * reports the playing state to MusicService and cancels the whole Timer. Starting from 0, that
 * takes 100 runs; if the fader is already at 100, the first run finishes the fade.
 */
package com.zaltevex.musicplayer.dialogs;

import android.media.MediaPlayer;

import com.zaltevex.musicplayer.playback.MusicService;

import java.util.Timer;
import java.util.TimerTask;

public final class VolumeFadeInTask
        extends TimerTask {
    private final VolumeFader fader;
    private final MediaPlayer player;
    private final MusicService service;
    private final Timer timer;

    public VolumeFadeInTask(VolumeFader fader, MediaPlayer player, MusicService musicSrv, Timer timer) {
        super();
        this.fader = fader;
        this.player = player;
        service = musicSrv;
        this.timer = timer;
    }

    @Override
    public void run() {
        fader.adjustVolume(+1, player);
        if (fader.volume == 100) {
            service.postPlayingState();

            // Cancel task
            timer.cancel();
            timer.purge();
        }
    }
}
