package com.zaltevex.musicplayer.dialogs;

import android.media.MediaPlayer;

public final class VolumeFader {
    /**
     * A step count kept between 0 and 100. The fade tasks stop when it reaches either end.
     */
    public int volume;

    /**
     * Adjust volume of the player by the given step.
     * volume not directly usable but used to calculate
     * actual volume to be set to MediaPlayer.
     *
     * @param step calculated as +1 for fading in and -1 for fading out.
     */
    public final void adjustVolume(int step, MediaPlayer player) {
        volume = volume + step; // Adjust local volume by -1 or +1
        // At 100, log(0) is -infinity, so the float becomes +infinity and the later clamp turns it
        // into 1. For example, 50 gives 1 - ln50/ln100 ≈ 0.15, and 0 gives 0.
        if (volume < 0)
            volume = 0;
        else if (volume > 100)
            volume = 100;

        // Map the step onto a logarithmic volume curve
        float playerVolume = 1 - ((float) Math.log(100 - this.volume) / (float) Math.log(100));

        // The player volume is a float so we make up a number between 0 an 1.
        if (playerVolume < 0)
            playerVolume = 0;
        else if (playerVolume > 1)
            playerVolume = 1;

        // Set the player volume using the amount calculated above.
        player.setVolume(playerVolume, playerVolume);
    }
}
