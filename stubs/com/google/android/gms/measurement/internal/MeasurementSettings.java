package com.google.android.gms.measurement.internal;

/**
 * Stand-in for the analytics service's settings (part of Firebase Analytics, an outside service).
 */
public final class MeasurementSettings {

    private static final int MAX_EVENT_NAME_LENGTH = 40;

    private MeasurementSettings() {
    }

    /** Checks that analytics is on; in this stand-in it always is. */
    public static void checkEnabled() {
    }

    /** The longest event name allowed. */
    public static int getMaxEventNameLength() {
        return MAX_EVENT_NAME_LENGTH;
    }
}
