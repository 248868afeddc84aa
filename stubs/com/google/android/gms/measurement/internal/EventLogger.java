package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service's event logger (part of Firebase Analytics, an outside
 * service): writes each event with its parameters to logcat under the tag "FA".
 */
public final class EventLogger {

    /** An interceptor that would take the app's events first; none is set in this stand-in. */
    public Object eventInterceptor;

    private boolean started;

    /** Makes sure the logger is set up before the first event. */
    public void ensureStarted() {
        if (!started) {
            started = true;
            Log.i(EventNameValidator.TAG, "Analytics stand-in started");
        }
    }

    public void logEvent(String origin, String name, Bundle params, boolean direct, boolean checkParams) {
        StringBuilder text = new StringBuilder("Logging event (").append(origin).append("): ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i(EventNameValidator.TAG, text.toString());
    }
}
