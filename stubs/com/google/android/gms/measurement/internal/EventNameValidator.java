package com.google.android.gms.measurement.internal;

import android.util.Log;

/**
 * Stand-in for the analytics service's name checks (part of Firebase Analytics, an outside
 * service). Each check returns true when the name passes and logs why it fails otherwise.
 */
public final class EventNameValidator {

    static final String TAG = "FA";

    /** A name starts with a letter and holds only letters, digits and underscores. */
    public boolean isValidName(String kind, String name) {
        if (name == null || name.isEmpty()) {
            Log.w(TAG, "Empty " + kind + " name");
            return false;
        }
        if (!Character.isLetter(name.charAt(0))) {
            Log.w(TAG, kind + " name must start with a letter: " + name);
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != '_' && !Character.isLetterOrDigit(c)) {
                Log.w(TAG, kind + " name may hold only letters, digits and underscores: " + name);
                return false;
            }
        }
        return true;
    }

    /** A name may not be one of the reserved names. */
    public boolean isNotReserved(String kind, String[] reserved, String name) {
        for (String r : reserved) {
            if (r.equals(name)) {
                Log.w(TAG, kind + " name is reserved: " + name);
                return false;
            }
        }
        return true;
    }

    /** A name may be at most maxLength characters long. */
    public boolean isShortEnough(String kind, int maxLength, String name) {
        if (name.length() > maxLength) {
            Log.w(TAG, kind + " name is longer than " + maxLength + " characters: " + name);
            return false;
        }
        return true;
    }

    /** Reports a rejected name: the error code, the parameter it is reported under, the name and its length. */
    public void reportRejectedName(int errorCode, String param, String value, int length) {
        Log.e(TAG, "Event not logged, error " + errorCode + ": " + param + "=" + value + " (length " + length + ")");
    }

    /** Cuts the name to maxLength characters, marking the cut with "..." when ellipsis is set. */
    public static String truncate(String name, int maxLength, boolean ellipsis) {
        if (name == null || name.length() <= maxLength) {
            return name;
        }
        return name.substring(0, maxLength) + (ellipsis ? "..." : "");
    }

    /** Names that start with "_" belong to the service itself. */
    public static boolean isInternalName(String name) {
        return name != null && name.startsWith("_");
    }
}
