package com.facebook.ads.internal.server;

/**
 * Stand-in for the Facebook Audience Network ad placement types (an ad service, not rebuilt here).
 */
public enum AdPlacementType {
    NATIVE
}
