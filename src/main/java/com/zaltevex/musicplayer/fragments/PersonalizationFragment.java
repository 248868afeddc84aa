package com.zaltevex.musicplayer.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zaltevex.musicplayer.R;

/**
 * This fragment contains the settings to customize the app.
 */
public final class PersonalizationFragment extends PreferenceFragment
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // All options come from the XML resource. This fragment adds no click handling of its own.
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.fragment_personalization);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        getActivity().setTitle(getString(R.string.personalization));
    }
}
