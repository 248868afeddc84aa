/*
 * Base for the app's activities. onCreate reads the saved theme choice and applies it before the
 * platform creates the activity, then fetches the analytics instance. The class also gives access
 * to the application's DaoSession and offers isUnusable, which async callbacks check before
 * touching views.
 */
package com.zaltevex.musicplayer.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.measurement.internal.MeasurementService;
import com.zaltevex.musicplayer.MyApplication;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.Settings;
import com.zaltevex.musicplayer.models.DaoSession;

public class BaseActivity extends AppCompatActivity {


    Settings prefs;
    com.google.firebase.analytics.FirebaseAnalytics analytics;
    private int themeRes;
    /**
     * Set in onDestroy; only read below API 17, where isDestroyed is not available.
     */
    private boolean destroyed;

    @Override
    public final void setSupportActionBar(Toolbar toolbar) {

        super.setSupportActionBar(toolbar);

    }

    /**
     * Logs a select_content event with the given id and type; analytics is set at the end of
     * onCreate, so calls must come after it.
     */
    public final void logSelectContent(String contentId, String contentType) {
        Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", contentId);
        analytics.logEvent("select_content", params);
    }

    /**
     * onCreate applies whatever this returns, so a subclass overriding it replaces the theme
     * chosen from preferences.
     */
    protected int getThemeRes() {
        return themeRes;
    }


    public final DaoSession getDaoSession() {
        return ((MyApplication) getApplication()).getDaoSession();
    }

    /**
     * True once the activity is destroyed or finishing.
     */
    public final boolean isUnusable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : destroyed) || isFinishing();
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        destroyed = false;

        prefs = new Settings(this);

        // Unknown or missing values, such as the default "defaultTheme", keep AppTheme.
        int themeRes = R.style.AppTheme;
        switch (prefs.preferences.getString("theme", "defaultTheme")) {
            case "redTheme":
                themeRes = R.style.RedTheme;
                break;
            case "orangeTheme":
                themeRes = R.style.OrangeTheme;
                break;
            case "blueGreyTheme":
                themeRes = R.style.BlueGreyTheme;
                break;
            case "greenTheme":
                themeRes = R.style.GreenTheme;
                break;
            case "tealTheme":
                themeRes = R.style.TealTheme;
                break;
            case "blueTheme":
                themeRes = R.style.BlueTheme;
                break;
            case "indigoTheme":
                themeRes = R.style.IndigoTheme;
                break;
            case "purpleTheme":
                themeRes = R.style.PurpleTheme;
                break;
            case "cyanTheme":
                themeRes = R.style.CyanTheme;
                break;
            case "deepPurpleTheme":
                themeRes = R.style.DeepPurpleTheme;
                break;
            case "pinkTheme":
                themeRes = R.style.PinkTheme;
                break;
            case "brownTheme":
                themeRes = R.style.BrownTheme;
                break;
        }
        this.themeRes = themeRes;
        // setTheme comes before super.onCreate, so the chosen theme is in place before any view is
        // inflated.
        setTheme(getThemeRes());
        super.onCreate(savedInstanceState);

        analytics = MeasurementService.getInstance(this).firebaseAnalytics;

    }

    @Override protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
