package com.google.android.gms.common.internal;

/**
 * Stand-in for the analytics service's argument checks (part of Firebase Analytics, an outside
 * service): a(value) refuses null.
 */
public final class d {

    private d() {
    }

    public static <T> T a(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
