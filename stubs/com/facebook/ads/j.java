package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.PlaceholderAd;

/**
 * Stand-in for the Facebook Audience Network native ad (an ad service, not rebuilt here). The app
 * sets its fields and drives loading itself: e is the loader, which hands one placeholder ad to
 * j$1, which keeps it in g_3 and tells the listener d.
 */
public class j {

    /** Ads asked for per load. */
    public static final int a = 1;

    public enum b_2 {
        NONE
    }

    public final Context b;
    public final String c;
    public c_2 d;
    public com.facebook.ads.internal.b_2 e;
    public boolean f;
    public PlaceholderAd g_3;
    public k.a_2 h;
    /** Set by the app before loading; the placeholder has no media to fetch either way. */
    public boolean j_3;
    public long k;

    public j(Context context, String placementId) {
        this.b = context;
        this.c = placementId;
    }

    /** Whether an ad has been loaded. */
    public boolean a() {
        return g_3 != null;
    }
}
