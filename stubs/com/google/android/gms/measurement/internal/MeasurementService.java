package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for the analytics service (Firebase Analytics, an outside service, not rebuilt here):
 * one instance per application, getInstance(context). firebaseAnalytics is the app-facing
 * analytics object (com.google.firebase.analytics.FirebaseAnalytics), appMeasurement the
 * measurement entry, getNameValidator() the name checks and getEventLogger() the event logger,
 * which writes events to logcat.
 */
public final class MeasurementService {

    private static MeasurementService instance;

    public final com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;
    public final AppMeasurement appMeasurement;
    private final EventNameValidator names = new EventNameValidator();
    private final EventLogger logger = new EventLogger();

    private MeasurementService() {
        appMeasurement = new AppMeasurement(this);
        firebaseAnalytics = new com.google.firebase.analytics.FirebaseAnalytics(this);
    }

    public static synchronized MeasurementService getInstance(Context context) {
        if (instance == null) {
            instance = new MeasurementService();
        }
        return instance;
    }

    public EventNameValidator getNameValidator() {
        return names;
    }

    public EventLogger getEventLogger() {
        return logger;
    }
}
