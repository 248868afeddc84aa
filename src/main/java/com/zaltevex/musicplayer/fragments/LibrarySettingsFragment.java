package com.zaltevex.musicplayer.fragments;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SettingsActivity;
import com.zaltevex.musicplayer.dialogs.DialogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public final class LibrarySettingsFragment extends PreferenceFragment
{
    /**
     * Shown when a rescan starts; the scanner's completion callback dismisses it and sets it back
     * to null.
     */
    private android.support.v7.app.AlertDialog progressDialog;
    /**
     * Kept so onDestroy can release a scan that is still running.
     */
    private LibraryScanner scanner;

    /**
     * Helper class that runs the library scan.
     */
    final static class LibraryScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        /**
         * Weak so a pending scan does not keep a destroyed fragment alive; release nulls it, after
         * which getOwner returns null.
         */
        private WeakReference<LibrarySettingsFragment> fragmentRef;
        private String filePath;
        private final String mimeType;

        private MediaScannerConnection connection;

        LibraryScanner(LibrarySettingsFragment fragment, String filePath, String mimeType)
        {
            this.fragmentRef = new WeakReference<>(fragment);
            this.filePath = filePath;
            this.mimeType = mimeType;
            // Connecting here starts everything, because the scan request is only sent from
            // onMediaScannerConnected.
            this.connection = new MediaScannerConnection(fragment.getActivity(), this);
            this.connection.connect();
        }

        private LibrarySettingsFragment getOwner()
        {
            return fragmentRef == null ? null : fragmentRef.get();
        }

        /**
         * A second call does nothing more, because connection is nulled on the first.
         */
        final void release()
        {
            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }

            filePath = null;
            fragmentRef = null;
        }

        @Override
        public final void onMediaScannerConnected()
        {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public final void onScanCompleted(final String path, final Uri uri)
        {
            final LibrarySettingsFragment fragment = getOwner();
            if (fragment == null)
            {
                release();
                return;
            }

            // The callback can arrive after the fragment is gone or off the main thread, so UI
            // work is posted to the activity only while the fragment is still added.
            if (fragment.isAdded() && fragment.getActivity() != null)
            {
                fragment.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // Assumes the host is SettingsActivity; any other host would throw
                        // ClassCastException here.
                        SettingsActivity settingsActivity = (SettingsActivity) fragment.getActivity();

                        // Dismiss the progress dialog if there is one
                        if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
                        {
                            fragment.progressDialog.dismiss();
                            fragment.progressDialog = null;
                        }

                        Toast.makeText(settingsActivity, fragment.getString(R.string.rescanComplete), Toast.LENGTH_LONG).show();

                        settingsActivity.shouldRefresh = true;

                        // Log the library rescan
                        settingsActivity.logSelectContent("library_rescan", "settings_item");
                    }
                });
            }

            // Released right after posting; the posted Runnable holds its own reference to the
            // fragment.
            release();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.fragment_library);

        // Handle the blacklist preference click
        Preference blacklistPreference = findPreference("blacklist");
        blacklistPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public final boolean onPreferenceClick(Preference preference)
            {
                // Start another fragment through transaction
                android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
                // addToBackStack(null) lets Back return to this screen.
                fragmentManager.beginTransaction().replace(R.id.content_frame, new BlacklistFragment()).addToBackStack(null).commit();

                return true;
            }
        });

        // Handle the rescan library preference click
        final Preference rescanPreference = findPreference("rescanLibrary");
        rescanPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public final boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    // Setup the library scan
                    String rootPath;
                    File externalStorageDir = Environment.getExternalStorageDirectory();
                    rootPath = externalStorageDir.getAbsolutePath();

                    // The constructor connects immediately, so the scan is already under way
                    // before the progress dialog appears.
                    scanner = new LibraryScanner(LibrarySettingsFragment.this, rootPath, "audio/*");
                    progressDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.rescanningLibrary));
                }
                catch (Exception e)
                {
                    FirebaseCrash.log("Catched stuff:" + e.toString());
                    e.printStackTrace();
                    e.toString();

                    Toast.makeText(getActivity(), getString(R.string.errorRescanning), Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
    }

    /**
     * Disconnects a scan still in progress, and the cleared weak reference stops a late callback
     * from reaching this fragment.
     */
    @Override
    public final void onDestroy()
    {
        // Stop the scanner if it's running
        if (scanner != null)
            scanner.release();

        super.onDestroy();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        getActivity().setTitle(getString(R.string.library));
    }
}
