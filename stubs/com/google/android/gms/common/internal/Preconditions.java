package com.google.android.gms.common.internal;

/**
 * Stand-in for the analytics service's argument checks (part of Firebase Analytics, an outside
 * service): checkNotNull(value) refuses null.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
