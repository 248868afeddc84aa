package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.d;
import com.facebook.ads.j$1;

/**
 * Stand-in for the Facebook Audience Network ad loader (an ad service, not rebuilt here): no ad
 * server is reached. b() hands one placeholder ad to the callback set with a(), on the main
 * thread, or an error when there is no placement id. Placement type, format and count are
 * taken and not used: there is one kind of ad.
 */
public final class b_2 {

    private final String placementId;
    private j$1 callback;

    public b_2(Context context, String placementId, g_2 placementType,
               com.facebook.ads.internal.l.a_2 format, int count) {
        this.placementId = placementId;
    }

    public void a(j$1 callback) {
        this.callback = callback;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    callback.a(new com.facebook.ads.b_2("No placement id"));
                } else {
                    callback.a(new PlaceholderAd(d.isTestMode() ? "Test ad" : "Ad",
                            "A plain placeholder ad; no ad service is reached."));
                }
            }
        });
    }
}
