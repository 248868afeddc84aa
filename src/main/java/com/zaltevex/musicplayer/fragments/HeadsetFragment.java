package com.zaltevex.musicplayer.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zaltevex.musicplayer.R;

/**
 * Shows the headset preference screen from XML and sets the activity title again on every resume,
 * so returning to this screen restores it.
 */
public final class HeadsetFragment extends PreferenceFragment {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.fragment_headset);
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.headset));
    }
}
