package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad error (an ad service, not rebuilt here).
 */
public final class AdError {

    public final String errorMessage;

    public AdError(String message) {
        this.errorMessage = message;
    }
}
