/*
 * Wraps the app's default SharedPreferences with typed getters and setters for playback modes,
 * display options and audio-effect values, each bound to a fixed key and a default. The shuffle
 * and repeat setters write with commit, which blocks until the value is stored. The other setters
 * use apply, which returns at once and writes in the background.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.PresetReverb;
import android.preference.PreferenceManager;

public final class Settings {

    public final SharedPreferences preferences;

    public Settings (Context context) {
        // Going through the application context keeps this object from holding on to a passed-in
        // activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()) ;
    }


    public void setShuffleState (int shuffleStateVal) {
        preferences.edit().putInt("shuffleState", shuffleStateVal).commit();
    }
    /**
     * Shuffle and repeat states read back as 0 until they are first written.
     */
    public int getShuffleState () { return preferences.getInt("shuffleState", 0); }
    public void setRepeatState (int repeatStateVal) { preferences.edit().putInt("repeatState", repeatStateVal).commit();}
    public int getRepeatState() { return preferences.getInt("repeatState", 0);  }
    public boolean isUseIOSIcons () { return preferences.getBoolean("useIOSIcons", false); }
    public String getPlayerStyle () { return preferences.getString("playerStyle", "defaultStyle"); }
    public boolean isPauseOnHeadsetDisconnect () { return preferences.getBoolean("pauseMusicDisconnectHeadset", true); }
    public boolean isKeepScreenOn () { return preferences.getBoolean("keepPlaybackScreenOnPlaying", true); }
    public boolean isHideShortClips () { return preferences.getBoolean("hideShortClips", true); }
    public boolean isShakeToSkip () { return preferences.getBoolean("shakeToSkip", false); }
    public boolean isFadeAudio () { return preferences.getBoolean("fadeAudio", false); }
    public void setLastTrackDurationPosition (int lastTrackDurationPosition) { preferences.edit().putInt("lastTrackDurationPosition", lastTrackDurationPosition).apply(); }
    public void setLastTrackQueueIndex (int lastTrackQueueIndex) { preferences.edit().putInt("lastTrackQueueIndex", lastTrackQueueIndex).apply(); }
    public int getSelectedEqualizer () { return preferences.getInt("selectedequalizer", 2); }
    public void setSelectedEqualizer (int selectedEqualizerVal) { preferences.edit().putInt("selectedequalizer", selectedEqualizerVal).apply(); }
    public boolean isEqualizerEnabled () { return preferences.getBoolean("isEqualizerEnable", false); }
    public void setEqualizerEnabled (boolean equalizerEnable) { preferences.edit().putBoolean("isEqualizerEnable", equalizerEnable).apply(); }
    public int getBassBoostStrength () { return preferences.getInt("bassBoostStrenth", 0); }

    public int getLoudnessEnhancerGain() {
        return preferences.getInt("loudnessEnhancerGain", 0);
    }

    public boolean isEnvrReverbEnabled() {
        new StringBuilder("isEnvrReverbEnabled: ").append(preferences.getBoolean("envrReverbEnabled", false));
        return preferences.getBoolean("envrReverbEnabled", false);
    }

    /**
     * Maps the string saved under "reverb" to a PresetReverb constant. Any value not listed,
     * including the missing-key default "none", ends in PRESET_NONE because the default label
     * shares that case. For example, "largeHall" gives PRESET_LARGEHALL, while "LargeHall" gives
     * PRESET_NONE, since a switch on a String compares exactly.
     */
    public short getReverbPreset() {
        String reverbPreset = preferences.getString("reverb", "none");
        short preset;
        switch (reverbPreset) {
            default:
            case "none": preset = PresetReverb.PRESET_NONE;break;
            case "smallRoom":preset = PresetReverb.PRESET_SMALLROOM;break;
            case "mediumRoom":preset = PresetReverb.PRESET_MEDIUMROOM;break;
            case "largeRoom":preset = PresetReverb.PRESET_LARGEROOM;break;
            case "mediumHall":preset = PresetReverb.PRESET_MEDIUMHALL;break;
            case "largeHall":preset = PresetReverb.PRESET_LARGEHALL;break;
            case "plate":preset = PresetReverb.PRESET_PLATE;break;
        }
        return preset;
    }

    public int getVirtualizerStrength () { return preferences.getInt("virtualizerStrength", 0); }

    /**
     * Only the strings matched in getReverbPreset change the preset that is read back; any other
     * string is stored but reads as PRESET_NONE.
     */
    public void setReverb(String reverb) {preferences.edit().putString("reverb", reverb).apply();}

    public void setEnvrReverbEnabled (boolean envrReverbEnabled) {
        preferences.edit().putBoolean("envrReverbEnabled", envrReverbEnabled).apply();
    }


}
