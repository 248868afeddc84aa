package com.facebook.ads.internal;

/**
 * Stand-in for the Facebook Audience Network placement types (an ad service, not rebuilt here).
 */
public enum g_2 {
    NATIVE_UNKNOWN
}
