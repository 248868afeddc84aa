package com.facebook.ads;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Stand-in for the Facebook Audience Network native ad view attributes (an ad service, not
 * rebuilt here): the colours and typeface a rendered ad uses.
 */
public class NativeAdViewAttributes {

    public Typeface typeface = Typeface.DEFAULT;
    public int backgroundColor = Color.WHITE;
    public int titleTextColor = Color.BLACK;
    public int descriptionTextColor = Color.DKGRAY;
    public int buttonColor = 0xFF3B5998;
    public int buttonTextColor = Color.WHITE;
    public int buttonBorderColor = 0xFF3B5998;
}
