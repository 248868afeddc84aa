/*
 * Hosts the settings screen in the framework FragmentManager: the root SettingsFragment lists
 * entries that either open a sub-page on the back stack or confirm and then clear the search
 * history or all preferences. The shouldRefresh flag decides how back leaves the screen: when set
 * with no sub-page open it relaunches MainActivity with a SETTINGS_CLOSED extra, otherwise it sets
 * RESULT_OK and goes back normally. The flag survives recreation through the instance state, and
 * the root fragment is added only on first creation because the fragment manager restores it
 * afterwards.
 */
package com.zaltevex.musicplayer.activities;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.DialogUtils;
import com.zaltevex.musicplayer.fragments.AudioSettingsFragment;
import com.zaltevex.musicplayer.fragments.DesignSettingsFragment;
import com.zaltevex.musicplayer.fragments.HeadsetFragment;
import com.zaltevex.musicplayer.fragments.LibrarySettingsFragment;
import com.zaltevex.musicplayer.fragments.PersonalizationFragment;

public class SettingsActivity extends BaseActivity {

    /**
     * False by default; public so other code can set it, and kept across recreation by
     * onSaveInstanceState.
     */
    public boolean shouldRefresh;

    @Override
    public void onBackPressed() {
        // A back stack count of zero means no sub-page is open; with one open, the else branch
        // lets super pop it instead of leaving.
        if (shouldRefresh && getFragmentManager().getBackStackEntryCount() <= 0) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("SETTINGS_CLOSED", true);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task so this
            // relaunch lands on it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        } else {
            // Result is set before super.onBackPressed finishes the activity.
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the shown fragment, so adding the root
        // again would stack a second copy.
        if (savedInstanceState != null) {
            shouldRefresh = savedInstanceState.getBoolean("shouldRefresh", false);
        } else {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
        }

        // Whenever the back stack empties, meaning the root page is showing again, the title goes
        // back to the settings title.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() <= 0) {
                    setTitle(getString(R.string.action_settings));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("shouldRefresh", shouldRefresh);
    }

    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.activity_settings);
            // Every key must exist in the preferences XML, as findPreference's result is used
            // directly.
            findPreference("design").setOnPreferenceClickListener(this);
            findPreference("audio").setOnPreferenceClickListener(this);
            findPreference("library").setOnPreferenceClickListener(this);
            findPreference("headset").setOnPreferenceClickListener(this);
            findPreference("personalization").setOnPreferenceClickListener(this);
            findPreference("clearSearchHistory").setOnPreferenceClickListener(this);
            findPreference("clearSettings").setOnPreferenceClickListener(this);
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // Five keys open a sub-page and return true; the two clearing keys show a dialog and
            // fall through to return false.
            switch (preference.getKey()) {
                case "design":
                    // Fade animators for enter, exit, pop enter and pop exit; addToBackStack lets
                    // back return to the root list.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in,
                                    android.R.animator.fade_out,
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .replace(R.id.content_frame, new DesignSettingsFragment())
                            .addToBackStack(null).commit();
                    return true;
                case "personalization":
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                                    android.R.animator.fade_in, android.R.animator.fade_out)
                            .replace(R.id.content_frame, new PersonalizationFragment())
                            .addToBackStack(null).commit();
                    return true;
                case "audio":
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in,
                                    android.R.animator.fade_out,
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .replace(R.id.content_frame, new AudioSettingsFragment())
                            .addToBackStack(null).commit();
                    return true;
                case "library":
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in,
                                    android.R.animator.fade_out,
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .replace(R.id.content_frame, new LibrarySettingsFragment())
                            .addToBackStack(null).commit();
                    return true;
                case "headset":
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                                    android.R.animator.fade_in, android.R.animator.fade_out)
                            .replace(R.id.content_frame, new HeadsetFragment())
                            .addToBackStack(null).commit();
                    return true;
                case "clearSearchHistory":
                    // Nothing is cleared until the user taps OK in the dialog.
                    DialogUtils.showTextIconDialog(getActivity(), R.drawable.ic_error_white_48dp,
                            getString(R.string.clearSearchHistory), getString(R.string.clearSearchHistoryConfirmation),
                            getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Same authority and mode as SearchActivity uses to save
                                    // queries, so this empties that history.
                                    new SearchRecentSuggestions(getActivity(), "com.zaltevex.musicplayer.MySuggestionProvider",
                                            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).clearHistory();
                                    Toast.makeText(getActivity(), getString(R.string.searchHistoryCleared), Toast.LENGTH_SHORT).show();
                                    dialogInterface.dismiss();
                                }
                            });
                    break;
                case "clearSettings":
                    DialogUtils.showTextIconDialog(getActivity(), R.drawable.ic_error_white_48dp,
                            getString(R.string.clearSettings), getString(R.string.clearSettingsConfirmation),
                            getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((SettingsActivity) getActivity()).prefs.preferences.edit().clear().apply();
                                    Toast.makeText(getActivity(), getString(R.string.settingsCleared), Toast.LENGTH_SHORT).show();
                                    dialogInterface.dismiss();
                                }
                            });
                    break;
            }
            // Reached by the dialog cases and by any key the switch does not list.
            return false;
        }
    }
}
