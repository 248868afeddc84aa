package com.google.firebase.analytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.d;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.aj;
import com.google.android.gms.measurement.internal.m;
import com.google.android.gms.measurement.internal.p;

/**
 * Holds the aj passed to the constructor; logging goes through its f_3 field.
 */
public final class FirebaseAnalytics {
    private final aj a;

    public static class UserProperty {
    }

    public static class Param {
    }

    public static class Event {
    }

    public FirebaseAnalytics(aj firstPartyService) {
        d.a(firstPartyService);
        this.a = firstPartyService;
    }

    /**
     * Events named "_iap" skip the name checks and go straight to logging.
     */
    public final void logEvent(String eventName, Bundle bundle) {
        AppMeasurement appMeasurement = this.a.f_3;
        p.M();
        if (!"_iap".equals(eventName)) {
            m utils = appMeasurement.a.i();
            // A non-zero code marks an event name that may not be logged
            int errorCode = utils.a("event", eventName) ? !utils.a("event", AppMeasurement.a_2.a, eventName) ? 13 : utils.a("event", p.c(), eventName) ? 0 : 2 : 2;
            // errorCode is 2 when the first or third name check fails, 13 when only the second
            // fails, and 0 when all three pass.
            if (errorCode != 0) {
                appMeasurement.a.i();
                // Rejected names are reported under "_ev" in shortened form, together with their
                // full length, and are not logged.
                String shortenedName = m.a(eventName, p.c(), true);
                int length = eventName.length();
                appMeasurement.a.i().a(errorCode, "_ev", shortenedName, length);
                return;
            }
        }
        com.google.android.gms.measurement.internal.d logger = appMeasurement.a.h();
        logger.g();
        logger.a("app", eventName, bundle, logger.a == null || m.f(eventName), true);
    }
}
