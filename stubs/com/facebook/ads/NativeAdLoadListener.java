package com.facebook.ads;

import com.facebook.ads.internal.PlaceholderAd;

import java.util.EnumSet;

/**
 * Stand-in for the Facebook Audience Network native ad's load callback (an ad service, not rebuilt
 * here): keeps the loaded ad in the native ad and tells its listener.
 */
public class NativeAdLoadListener {

    private final NativeAd ad;

    /** The media types are taken and not used: the placeholder ad has no media. */
    public NativeAdLoadListener(NativeAd ad, EnumSet<NativeAd.MediaCacheFlag> mediaTypes) {
        this.ad = ad;
    }

    public void onAdLoaded(PlaceholderAd loaded) {
        ad.loadedAd = loaded;
        if (ad.adListener != null) {
            ad.adListener.onAdLoaded();
        }
    }

    public void onError(AdError error) {
        if (ad.adListener != null) {
            ad.adListener.onError(error);
        }
    }
}
