/*
 * Validates an event name and hands the event to the logger of the measurement service given at
 * construction. Unless the name is "_iap", a name that fails the form, reserved-name or length
 * check is reported under "_ev", with the name shortened by truncate and its original length, and
 * the event is dropped. An accepted event goes to the event logger after the logger is started.
 */
package com.google.firebase.analytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.EventLogger;
import com.google.android.gms.measurement.internal.EventNameValidator;
import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.android.gms.measurement.internal.MeasurementSettings;

/**
 * Holds the MeasurementService passed to the constructor; logging goes through its appMeasurement
 * field.
 */
public final class FirebaseAnalytics {
    private final MeasurementService service;

    public static class UserProperty {
    }

    public static class Param {
    }

    public static class Event {
    }

    public FirebaseAnalytics(MeasurementService firstPartyService) {
        // A null service fails here instead of at the first logEvent call.
        Preconditions.checkNotNull(firstPartyService);
        this.service = firstPartyService;
    }

    public final void logEvent(String eventName, Bundle bundle) {
        AppMeasurement appMeasurement = this.service.appMeasurement;
        MeasurementSettings.checkEnabled();
        if (!"_iap".equals(eventName)) {
            // The ternary gives 2 for a malformed name, 13 for a reserved one, 2 for one longer
            // than the maximum, and 0 otherwise; e.g. a valid, unreserved name one character too
            // long gives 2.
            EventNameValidator validator = appMeasurement.service.getNameValidator();
            // A non-zero code marks an event name that may not be logged
            int errorCode = validator.isValidName("event", eventName) ? !validator.isNotReserved("event", AppMeasurement.Event.RESERVED_NAMES, eventName) ? 13 : validator.isShortEnough("event", MeasurementSettings.getMaxEventNameLength(), eventName) ? 0 : 2 : 2;
            if (errorCode != 0) {
                appMeasurement.service.getNameValidator();
                String shortenedName = EventNameValidator.truncate(eventName, MeasurementSettings.getMaxEventNameLength(), true);
                int length = eventName.length();
                appMeasurement.service.getNameValidator().reportRejectedName(errorCode, "_ev", shortenedName, length);
                return;
            }
        }
        EventLogger logger = appMeasurement.service.getEventLogger();
        logger.ensureStarted();
        // The fourth argument is true when no interceptor is set or the name is internal.
        logger.logEvent("app", eventName, bundle, logger.eventInterceptor == null || EventNameValidator.isInternalName(eventName), true);
    }
}
