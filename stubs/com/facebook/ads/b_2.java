package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad error (an ad service, not rebuilt here): i is the
 * message.
 */
public final class b_2 {

    public final String i;

    public b_2(String message) {
        this.i = message;
    }
}
