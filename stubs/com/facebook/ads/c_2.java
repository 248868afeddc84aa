package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad listener (an ad service, not rebuilt here):
 * a(error) when loading fails, f_() when the ad is loaded.
 */
public interface c_2 {

    void a(b_2 error);

    void f_();
}
