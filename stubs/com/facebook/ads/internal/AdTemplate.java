package com.facebook.ads.internal;

/**
 * Stand-in for the Facebook Audience Network ad templates (an ad service, not rebuilt here).
 */
public enum AdTemplate {
    NATIVE_UNKNOWN
}
