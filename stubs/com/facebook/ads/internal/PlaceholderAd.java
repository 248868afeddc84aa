package com.facebook.ads.internal;

import com.facebook.ads.NativeAdViewAttributes;

/**
 * Part of the Facebook Audience Network stand-in (an ad service, not rebuilt here): the one
 * plain ad that loading delivers, a title and a line of text.
 */
public final class PlaceholderAd {

    public final String title;
    public final String body;

    public PlaceholderAd(String title, String body) {
        this.title = title;
        this.body = body;
    }

    /** Whether the ad brings its own view attributes; the placeholder does not. */
    public boolean isNativeConfigEnabled() {
        return false;
    }

    /** The ad's own view attributes: none. */
    public NativeAdViewAttributes getAdViewAttributes() {
        return null;
    }
}
