package com.facebook.ads.internal.l;

/**
 * Stand-in for the Facebook Audience Network ad formats (an ad service, not rebuilt here).
 */
public enum a_2 {
    NATIVE
}
