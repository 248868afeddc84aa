package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad listener (an ad service, not rebuilt here):
 * onError when loading fails, onAdLoaded when the ad is loaded.
 */
public interface AdListener {

    void onError(AdError error);

    void onAdLoaded();
}
