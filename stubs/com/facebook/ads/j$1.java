package com.facebook.ads;

import com.facebook.ads.internal.PlaceholderAd;

import java.util.EnumSet;

/**
 * Stand-in for the Facebook Audience Network native ad's load callback (an ad service, not rebuilt
 * here): keeps the loaded ad in the native ad and tells its listener.
 */
public class j$1 {

    private final j ad;

    /** The media types are taken and not used: the placeholder ad has no media. */
    public j$1(j ad, EnumSet<j.b_2> mediaTypes) {
        this.ad = ad;
    }

    public void a(PlaceholderAd loaded) {
        ad.g_3 = loaded;
        if (ad.d != null) {
            ad.d.f_();
        }
    }

    public void a(b_2 error) {
        if (ad.d != null) {
            ad.d.a(error);
        }
    }
}
