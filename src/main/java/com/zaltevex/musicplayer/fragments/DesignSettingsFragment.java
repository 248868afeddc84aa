/*
 * Shows the design preferences from R.xml.fragment_design_settings and sets the screen title on
 * each resume. It reacts to two of them: a theme change recreates the host SettingsActivity and
 * marks it for refresh, while a start page change only marks it for refresh.
 */
package com.zaltevex.musicplayer.fragments;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SettingsActivity;

public final class DesignSettingsFragment extends PreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_design_settings);
        // Both keys must exist in the XML, or the listener setup below throws on null.
        final ListPreference prefTheme = (ListPreference) this.findPreference("theme");
        final ListPreference prefStartPage = (ListPreference) this.findPreference("startPage");
        prefTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // findIndexOfValue returns -1 for a value that is not among the list's entry
                // values; such a value causes no recreate and no log.
                int index = prefTheme.findIndexOfValue(newValue.toString());
                if (index != -1) {
                    SettingsActivity activity = (SettingsActivity) getActivity();
                    activity.recreate();
                    activity.shouldRefresh = true;
                    activity.logSelectContent("theme_changed", "settings_item");
                }
                // Returning true accepts and saves the new value even when index is -1.
                return true;
            }
        });
        prefStartPage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The host must be a SettingsActivity; unlike the theme, this change does not
                // recreate the activity.
                SettingsActivity activity = (SettingsActivity) getActivity();
                activity.shouldRefresh = true;
                return true;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.design));
    }
}
