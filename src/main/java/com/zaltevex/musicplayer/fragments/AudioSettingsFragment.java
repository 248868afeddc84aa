/*
 * Shows the audio preferences from R.xml.fragment_audio and sets the screen title on each resume;
 * clicking "hideShortClips" marks the host SettingsActivity for a refresh and logs the event.
 */
package com.zaltevex.musicplayer.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SettingsActivity;

public final class AudioSettingsFragment extends PreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_audio);
        // The key must exist in the XML, otherwise preference is null and the next line throws.
        Preference preference = findPreference("hideShortClips");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The host must be a SettingsActivity, or this cast throws.
                SettingsActivity activity = (SettingsActivity) getActivity();
                activity.shouldRefresh = true;
                activity.logSelectContent("hide_short_clip", "settings_item");
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.audio));
    }
}
