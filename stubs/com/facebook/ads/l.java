package com.facebook.ads;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Stand-in for the Facebook Audience Network native ad view attributes (an ad service, not
 * rebuilt here): the colours and typeface a rendered ad uses.
 */
public class l {

    public Typeface a = Typeface.DEFAULT;
    /** Background colour. */
    public int b = Color.WHITE;
    /** Title text colour. */
    public int c = Color.BLACK;
    /** Description text colour. */
    public int d_3 = Color.DKGRAY;
    /** Button colour. */
    public int e = 0xFF3B5998;
    /** Button text colour. */
    public int f = Color.WHITE;
    /** Button border colour. */
    public int g = 0xFF3B5998;
}
