package com.google.android.gms.measurement;

import com.google.android.gms.measurement.internal.aj;

/**
 * Stand-in for the analytics service's measurement entry (part of Firebase Analytics, an outside
 * service): holds the service instance in a; a_2.a lists the event names the service keeps for
 * itself, which the app may not log.
 */
public final class AppMeasurement {

    public final aj a;

    public AppMeasurement(aj service) {
        this.a = service;
    }

    public static final class a_2 {
        public static final String[] a = {"app_clear_data", "app_remove", "app_update", "error",
                "first_open", "session_start", "user_engagement", "screen_view"};

        private a_2() {
        }
    }
}
