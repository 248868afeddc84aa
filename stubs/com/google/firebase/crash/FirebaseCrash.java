package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase crash reporting (an outside service, not rebuilt here): the messages the
 * app reports are written to logcat under the tag "FirebaseCrash".
 */
public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
