package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network native ad view types (an ad service, not rebuilt
 * here): Type gives the template heights in dp.
 */
public final class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_100(100);

        public final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
