package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for the analytics service (Firebase Analytics, an outside service, not rebuilt here):
 * one instance per application, a(context). g is the app-facing analytics object
 * (com.google.firebase.analytics.FirebaseAnalytics), f_3 the measurement entry, i() the name checks and h() the event
 * logger, which writes events to logcat.
 */
public final class aj {

    private static aj instance;

    public final com.google.firebase.analytics.FirebaseAnalytics g;
    public final AppMeasurement f_3;
    private final m names = new m();
    private final d logger = new d();

    private aj() {
        f_3 = new AppMeasurement(this);
        g = new com.google.firebase.analytics.FirebaseAnalytics(this);
    }

    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj();
        }
        return instance;
    }

    public m i() {
        return names;
    }

    public d h() {
        return logger;
    }
}
