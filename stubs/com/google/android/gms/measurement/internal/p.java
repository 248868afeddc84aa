package com.google.android.gms.measurement.internal;

/**
 * Stand-in for the analytics service's settings (part of Firebase Analytics, an outside service).
 */
public final class p {

    private static final int MAX_EVENT_NAME_LENGTH = 40;

    private p() {
    }

    /** Checks that analytics is on; in this stand-in it always is. */
    public static void M() {
    }

    /** The longest event name allowed. */
    public static int c() {
        return MAX_EVENT_NAME_LENGTH;
    }
}
