package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdLoadListener;
import com.facebook.ads.internal.server.AdPlacementType;

/**
 * Stand-in for the Facebook Audience Network ad loader (an ad service, not rebuilt here): no ad
 * server is reached. loadAd() hands one placeholder ad to the listener set with setListener(), on
 * the main thread, or an error when there is no placement id. Template, placement type and count
 * are taken and not used: there is one kind of ad.
 */
public final class DisplayAdController {

    private final String placementId;
    private NativeAdLoadListener listener;

    public DisplayAdController(Context context, String placementId, AdTemplate template,
                               AdPlacementType placementType, int count) {
        this.placementId = placementId;
    }

    public void setListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(new AdError("No placement id"));
                } else {
                    listener.onAdLoaded(new PlaceholderAd(AdSettings.isTestMode() ? "Test ad" : "Ad",
                            "A plain placeholder ad; no ad service is reached."));
                }
            }
        });
    }
}
