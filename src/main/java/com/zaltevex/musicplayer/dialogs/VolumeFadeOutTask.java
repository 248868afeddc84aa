/*
 * Timer tick that lowers the shared VolumeFader one step per run. At 0 it pauses the player,
 * reports the paused state to MusicService and cancels the Timer. Because a cancelled
 * java.util.Timer accepts no new tasks, each fade needs a fresh Timer. Starting from 100, the
 * pause happens on the 100th run.
 */
package com.zaltevex.musicplayer.dialogs;

import android.media.MediaPlayer;

import com.zaltevex.musicplayer.playback.MusicService;

import java.util.Timer;
import java.util.TimerTask;

public final class VolumeFadeOutTask
        extends TimerTask {
    private final VolumeFader fader;
    private final MediaPlayer player;
    private final MusicService service;
    private final Timer timer;

    public VolumeFadeOutTask(VolumeFader fader, MediaPlayer player, MusicService musicSrv, Timer timer) {
        super();
        this.fader = fader;
        this.player = player;
        service = musicSrv;
        this.timer = timer;
    }

    @Override
    public void run() {
        fader.adjustVolume(-1, player);
        if (fader.volume == 0) {
            player.pause();

            // Post paused state to Service
            service.postPausedState();

            // Cancel task
            timer.cancel();
            timer.purge();
        }
    }
}
