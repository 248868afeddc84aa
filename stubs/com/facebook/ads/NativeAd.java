package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.PlaceholderAd;

/**
 * Stand-in for the Facebook Audience Network native ad (an ad service, not rebuilt here). The app
 * sets its fields and drives loading itself: adController is the loader, which hands one
 * placeholder ad to a NativeAdLoadListener, which keeps it in loadedAd and tells adListener.
 */
public class NativeAd {

    /** Ads asked for per load. */
    public static final int ADS_PER_LOAD = 1;

    public enum MediaCacheFlag {
        NONE
    }

    public final Context context;
    public final String placementId;
    public AdListener adListener;
    public DisplayAdController adController;
    public boolean loadRequested;
    public PlaceholderAd loadedAd;
    public NativeAdView.Type viewType;
    /** Set by the app before loading; the placeholder has no media to fetch either way. */
    public boolean j_3;
    public long loadRequestTime;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loadedAd != null;
    }
}
