package com.zaltevex.musicplayer.models;

/**
 * A named equalizer preset holding Equalizer.Settings as a string (value); entity mapped to table
 * "CUSTOM_EQUALIZER". One row at a time is marked current.
 */
public class CustomEqualizer {
    public String name;
    public String value;
    public boolean isCurrent;
    public Long id;

    public CustomEqualizer() {
    }

    public CustomEqualizer(String name, String value, boolean isCurrent, Long id) {
        this.name = name;
        this.value = value;
        this.isCurrent = isCurrent;
        this.id = id;
    }
}
