package com.google.android.gms.measurement;

import com.google.android.gms.measurement.internal.MeasurementService;

/**
 * Stand-in for the analytics service's measurement entry (part of Firebase Analytics, an outside
 * service): holds the service instance in service; Event.RESERVED_NAMES lists the event names the
 * service keeps for itself, which the app may not log.
 */
public final class AppMeasurement {

    public final MeasurementService service;

    public AppMeasurement(MeasurementService service) {
        this.service = service;
    }

    public static final class Event {
        public static final String[] RESERVED_NAMES = {"app_clear_data", "app_remove", "app_update", "error",
                "first_open", "session_start", "user_engagement", "screen_view"};

        private Event() {
        }
    }
}
