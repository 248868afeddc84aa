package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network native ad view types (an ad service, not rebuilt
 * here): a_2 gives the template heights in dp.
 */
public final class k {

    private k() {
    }

    public enum a_2 {
        HEIGHT_100(100);

        public final int heightDp;

        a_2(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
